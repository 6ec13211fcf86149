/*
 * Collects a mobile number, joins it to the country-code label's text, and sends it to the
 * registration endpoint. Views are bound in initViews and the API service is created in
 * onViewCreated. Submitting runs the checks and then enqueues the call asynchronously behind a
 * progress indicator. On a "Register Success" result, the returned customer id and the combined
 * number go to the host through onSubmitMobileNo, which moves to the OTP screen. The terms link
 * opens TermsAndConditionActivity.
 */
package com.dalterix.easypickup.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.ui.base.BaseFragment;
import com.dalterix.easypickup.ui.terms_condition.TermsAndConditionActivity;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RegistrationFragment.class.getSimpleName();
    private TextView tvCountryCode;
    private EditText etMobileNo;
    private Button btnSubmit;
    private AuthActivityIListener mListener;
    private ApiInterface mApiService;
    /**
     * Holds the elapsedRealtime of the last accepted click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0L;

    public RegistrationFragment() {
    }

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initApiService();
    }

    @Override
    public void initViews(View view) {
        tvCountryCode = view.findViewById(R.id.tvCountryCode);
        etMobileNo = view.findViewById(R.id.etMobileNo);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        view.findViewById(R.id.tvTermsCondition).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement AuthActivityIListener, because a successful
        // registration has no other way to move the flow on.
        if (context instanceof AuthActivityIListener) {
            mListener = (AuthActivityIListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AuthActivityIListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a late registration response skips the callback after checking for
        // null.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Ignores any click within one second of the last accepted one, which stops a double tap
        // on submit from sending two registration requests.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        final int id = view.getId();

        if (id == R.id.btnSubmit) {
            String mobileNumber = etMobileNo.getText().toString();
            String countryCode = tvCountryCode.getText().toString();

            // The empty check runs first, so a blank field gets its own message before the format
            // check in isValidMobile runs.
            if (TextUtils.isEmpty(mobileNumber)) {
                CommonUtils.showToast(getActivity(), "Please enter your mobile number!");
                return;
            }
            if (!CommonUtils.isValidMobile(mobileNumber)) {
                CommonUtils.showToast(getActivity(), "Invalid mobile number!");
                return;
            }
            // The label text and the digits are joined with no separator, so "+44" and
            // "7700900123" become "+447700900123". The OTP screen later resends using this same
            // combined number.
            String contactNo = countryCode + mobileNumber;
            callRegistrationService(contactNo);
        } else if (id == R.id.tvTermsCondition) {
            startActivity(TermsAndConditionActivity.start(getContext()));
        }
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * The number is kept in the callback so the success path can hand the same value to the OTP
     * screen.
     */
    private void callRegistrationService(String mobNo) {
        showProgress();
        mApiService.registration(mobNo)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Returns early, before any toast or progress dismissal, once the fragment
                        // has left its activity.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        if (response.isSuccessful() && response.body() != null) {
                            JsonObject jsonObject = response.body();
                            // Only the exact text "Register Success" moves the flow on; any other
                            // Result on a 2xx response shows invalid_mobile_no.
                            if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Register Success")) {
                                // Falls back to an empty string when the response has no
                                // CustomerId, and that empty id is passed on to the OTP screen.
                                String customerId = jsonObject.has("CustomerId") ?
                                        jsonObject.get("CustomerId").getAsString() : "";
                                if (mListener != null) {
                                    mListener.onSubmitMobileNo(customerId, mobNo);
                                }
                            } else {
                                CommonUtils.showToast(activity, getString(R.string.invalid_mobile_no));
                            }
                        } else {
                            // A non-2xx response or an empty body shows server_error.
                            CommonUtils.showToast(activity, getString(R.string.server_error));
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        // Tells an offline device apart from other call failures, so each case
                        // gets its own message.
                        if (!NetworkUtils.isNetworkConnected(activity)) {
                            CommonUtils.showToast(activity, getString(R.string.please_check_your_internet));
                        } else {
                            CommonUtils.showToast(activity, getString(R.string.something_went_wrong));
                        }
                        dismissProgress();
                    }
                });
    }
}
