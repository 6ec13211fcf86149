/*
 * Collects a name, contact number and address, checks the required fields, and sends them to
 * confirmOrder with the grand total from the starting Intent. ShopPickupActivity overrides the
 * three protected hooks getDeliveryMode, getRequiredFields and getLocation, so one click handler
 * and one request serve both forms. The reply's "Result" and "StockStatus" fields choose between
 * opening My orders, returning to the caller, or showing a toast.
 */
package com.dalterix.easypickup.ui.confirm_order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;
import com.dalterix.easypickup.ui.myorder.MyOrderActivity;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the customer's delivery details and places the order for the cart's grand total. A
 * refusal for lack of stock goes back to the cart as RESULT_OK, which reloads it.
 */
public class HomeDeliveryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared with ShopPickupActivity, whose start method puts the total under the same key.
     */
    protected static final String ARG_GRAND_TOTAL = "grand_total";
    private static final int PAYMENT_MODE_CASH = 1;
    private static final int DELIVERY_MODE_HOME = 1;

    protected EditText etName, etContactNo, etAddress, etLandmark, etPlace, etZipcode, etRemarks;
    private String mGrandTotal;
    private ApiInterface mApiService;

    public static Intent start(Context context, String grandTotal) {
        Intent intent = new Intent(context, HomeDeliveryActivity.class);
        intent.putExtra(ARG_GRAND_TOTAL, grandTotal);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the content view and run initViews, so tvGrandTotal can
        // be found here. The total is kept as text and sent unchanged with the order.
        mGrandTotal = getIntent().getStringExtra(ARG_GRAND_TOTAL);
        ((TextView) findViewById(R.id.tvGrandTotal)).setText("₹" + mGrandTotal);
        initApiService();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    public void initViews() {
        etName = findViewById(R.id.etName);
        etContactNo = findViewById(R.id.etContactNo);
        etAddress = findViewById(R.id.etAddress);
        etLandmark = findViewById(R.id.etLandmark);
        etPlace = findViewById(R.id.etPlace);
        etZipcode = findViewById(R.id.etZipcode);
        etRemarks = findViewById(R.id.etRemarks);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btnConfirmOrder).setOnClickListener(this);
    }

    protected int getDeliveryMode() {
        return DELIVERY_MODE_HOME;
    }

    /**
     * Each field here must be non-blank after trimming. etRemarks is left out, so remarks are
     * optional.
     */
    protected List<EditText> getRequiredFields() {
        return Arrays.asList(etName, etContactNo, etAddress, etLandmark, etPlace, etZipcode);
    }

    /**
     * Home delivery sends the typed place, while ShopPickupActivity sends the current store's name
     * instead.
     */
    protected String getLocation() {
        return getText(etPlace);
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty and the sent values carry no
     * padding.
     */
    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnConfirmOrder:
                // Stops at the first blank field with a single toast and sends nothing.
                // ShopPickupActivity checks only the name and contact number.
                for (EditText field : getRequiredFields()) {
                    if (TextUtils.isEmpty(getText(field))) {
                        CommonUtils.showToast(this, getString(R.string.please_fill_required_fields));
                        return;
                    }
                }
                callConfirmOrderService();
                break;
        }
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    private void callConfirmOrderService() {
        showProgress();
        // Every field is read whichever form is showing; ShopPickupActivity hides the address row,
        // so those values are whatever it holds. Payment is always cash, and the delivery mode
        // comes from the hook.
        mApiService.confirmOrder(PreferenceUtils.getCustomerID(), getText(etName), getLocation(),
                getText(etAddress), getText(etLandmark), getText(etContactNo), getText(etZipcode),
                mGrandTotal, PAYMENT_MODE_CASH, getDeliveryMode(), getText(etRemarks)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    // Success empties the cart locally: the count drops to 0, and the updated flag
                    // tells other screens to reload the cart before My orders opens.
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                        CommonUtils.showToast(HomeDeliveryActivity.this, getString(R.string.order_placed_success));
                        PreferenceUtils.setCartCount(0);
                        PreferenceUtils.setIsCartUpdated(true);
                        showMyOrders();
                    } else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")
                            && (jsonObject.has("StockStatus") ? jsonObject.get("StockStatus").getAsInt() : 0) == 0) {
                        // For example, {"Result":"Failed"} with StockStatus 0 or absent lands here
                        // and hands control back to the cart. "Failed" with StockStatus 1 falls
                        // through to the generic toast.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        CommonUtils.showToast(HomeDeliveryActivity.this, getString(R.string.something_went_wrong));
                    }
                } else {
                    // A non-2xx status or an empty body.
                    CommonUtils.showToast(HomeDeliveryActivity.this, getString(R.string.server_error));
                }
                // Runs on every branch. After a success the task is being cleared anyway, and
                // onDestroy would dismiss the dialog too.
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Connectivity is checked at failure time, so a dropped connection reads as no
                // internet and anything else as a generic error.
                if (!NetworkUtils.isNetworkConnected(HomeDeliveryActivity.this)) {
                    CommonUtils.showToast(HomeDeliveryActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(HomeDeliveryActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * A new task of the dashboard with My orders on top, so the cart and this screen are gone.
     */
    private void showMyOrders() {
        Intent dashboard = DashboardActivity.start(this);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivities(new Intent[]{dashboard, new Intent(this, MyOrderActivity.class)});
    }
}
