/*
 * Shows the stored customer's profile in editable fields and sends edits back to the server
 * through one Retrofit service. onCreate builds that service and starts an asynchronous profile
 * fetch, whose callback copies each non-null value into its field. The save button reads five
 * fields, checks that none is empty, and posts an update; a confirmed success toasts and goes
 * back. The edit fields are shared by the fetch callback and the save path, so they must be bound
 * in initViews before either runs.
 */
package com.dalterix.easypickup.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.pojo.ResponseFetchProfile;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in initApiService and used by both the fetch and the update request.
     */
    private ApiInterface mApiService;

    EditText etCustomerName;
    EditText etMobileNumber;
    EditText etAddress;
    EditText etEmail;
    EditText etLandmark;
    EditText etZipcode;
    Button mSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service must exist before FetchProfile dereferences it, so this order cannot be
        // swapped.
        initApiService();
        FetchProfile();
    }

    private void FetchProfile() {
        // Progress stays up until a callback dismisses it, on success or failure.
        showProgress();

        mApiService.getProfile(PreferenceUtils.getCustomerID()).enqueue(new Callback<ResponseFetchProfile>() {
            @Override
            public void onResponse(Call<ResponseFetchProfile> call, Response<ResponseFetchProfile> response) {
                dismissProgress();
                // Fields are filled only when a body is present and the status is exactly 200; any
                // other response leaves the fields untouched and shows no message.
                if (response.body() != null) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String customerName = response.body().getCustomerName();
                        String mobileNumber = response.body().getMobileNumber();
                        String address = response.body().getAddress();
                        // The server's place value feeds the landmark field, and the update sends
                        // landmark back in the same argument slot.
                        String landmark = response.body().getPlace();
                        String zipcode = response.body().getZipCode();



                        // A null value leaves the field as it was, while an empty string still
                        // overwrites it.
                        if (customerName!= null) {
                            etCustomerName.setText(customerName);
                        }
                        if (mobileNumber!= null) {
                            etMobileNumber.setText(mobileNumber);
                        }
                        if (address != null) {
                            etAddress.setText(address);
                        }
                        if (landmark != null) {
                            etLandmark.setText(landmark);
                        }


                        if (zipcode != null) {
                            etZipcode.setText(zipcode);
                        }




                    }


                }

            }

            // A failed fetch only hides progress, so the form stays blank with no message.
            @Override
            public void onFailure(Call<ResponseFetchProfile> call, Throwable throwable) {
                dismissProgress();

            }
        });

    }

    @Override
    public void initViews() {
        etCustomerName = findViewById(R.id.ed_name);
        etMobileNumber = findViewById(R.id.ed_mobilenum);
        etAddress = findViewById(R.id.ed_address);
        etLandmark = findViewById(R.id.ed_landmark);
        etZipcode = findViewById(R.id.ed_zipcode);

        // This activity listens on all three views, and onClick tells them apart by view id.
        findViewById(R.id.btnsave).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.layt_cancel).setOnClickListener(this);

    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.layt_cancel:
                finish();
                break;

            case R.id.btnsave:

                // Name, landmark and zipcode are not trimmed, but mobile number and address are.
                // Example: a name of "  " passes the emptiness check, while a mobile number of "
                // " becomes "" and blocks the save.
                String name = etCustomerName.getText().toString();
                String mobileNumber = etMobileNumber.getText().toString().trim();
                String address = etAddress.getText().toString().trim();

                String landmark = etLandmark.getText().toString();
                String zipcode = etZipcode.getText().toString();
                // If any field is empty, nothing is sent and the screen stays with a message. A
                // successful update leaves the screen.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(landmark) && !TextUtils.isEmpty(zipcode)) {
                    doUpdateProfile(name, mobileNumber, address, landmark, zipcode);
                } else {
                    CommonUtils.showToast(this, getString(R.string.please_fill_required_fields));
                }
                break;
            case R.id.ivBack:
                onBackPressed();
                break;

        }

    }

    private void doUpdateProfile(String name, String mobileNumber, String address, String landmark, String zipcode) {
        showProgress();
        // The customer ID comes from preferences, not from the form, and the trailing argument is
        // always an empty string.
        mApiService.updateCustomerProfile(
                PreferenceUtils.getCustomerID(),
                name,
                mobileNumber,
                address,
                landmark,
                zipcode,
                ""
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismissProgress();
                // Success requires a body, status 200, and a "Result" member equal to "Success"
                // with exact case; every other outcome falls through to the generic error toast.
                if (response.body() != null) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        JsonObject data = response.body();
                        if (data.has("Result") && data.get("Result").getAsString().equals("Success")) {
                            CommonUtils.showToast(getApplicationContext(), getString(R.string.updated_succes));
                            onBackPressed();
                            // Returning here skips the error toast below.
                            return;
                        }

                    }
                }
                CommonUtils.showToast(getApplicationContext(), getString(R.string.something_went_wrong));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Context context = getApplicationContext();
                if (context == null) return;
                // Connectivity is checked at failure time to choose between the offline message
                // and the generic error.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    CommonUtils.showToast(context, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }
}
