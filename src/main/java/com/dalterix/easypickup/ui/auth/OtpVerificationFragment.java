/*
 * Verifies a four-character OTP for the customer id and mobile number given to newInstance, and
 * can ask the server to send a new one. The arguments are read in onCreate and the API service is
 * created in onViewCreated, so clicks can only call the server after the view exists. Each click
 * becomes either a verify call or a resend call, run asynchronously behind a progress indicator. A
 * verify result of "Success" stores the customer id and the logged-in flag, then tells the host. A
 * resend that reports "Register Success" replaces the customer id that later verification uses.
 */
package com.dalterix.easypickup.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.ui.base.BaseFragment;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.google.gson.JsonObject;
import com.mukesh.OtpView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpVerificationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = OtpVerificationFragment.class.getSimpleName();
    private static final String ARG_CUSTOMER_ID = "customer_id";
    private static final String ARG_MOBILE_NO = "mob_no";
    private ApiInterface mApiService;
    private AuthActivityIListener mListener;
    /**
     * Holds the elapsedRealtime of the last accepted click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0L;
    private OtpView mOtpView;
    /**
     * mCustomerId starts from the arguments but is overwritten by each successful resend, and
     * verification always sends the current value.
     */
    private String mMobNo, mCustomerId;

    public OtpVerificationFragment() {
    }

    public static OtpVerificationFragment newInstance(String customerId, String mobileNo) {
        OtpVerificationFragment fragment = new OtpVerificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUSTOMER_ID, customerId);
        args.putString(ARG_MOBILE_NO, mobileNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_otp_verification;
    }

    @Override
    public void initViews(View view) {
        mOtpView = view.findViewById(R.id.otp_view);
        view.findViewById(R.id.btnVerify).setOnClickListener(this);
        view.findViewById(R.id.tvResendOtp).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at once if the host does not implement the callbacks, so a mismatched host fails
        // when the fragment attaches instead of when OTP verification ends.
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
        // Cleared so a response that arrives after detach does not reach the old activity; both
        // response handlers check for null first.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCustomerId = getArguments().getString(ARG_CUSTOMER_ID);
            mMobNo = getArguments().getString(ARG_MOBILE_NO);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initApiService();
    }

    @Override
    public void onClick(View view) {
        // Drops clicks that come within one second of the last accepted one. If the last click was
        // at 5000 ms, a click at 5600 is ignored, while one at 6200 goes through and becomes the
        // new mark. The mark moves even when the OTP later fails validation.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        final int id = view.getId();

        if (id == R.id.btnVerify) {
            String otpStr = mOtpView.getText().toString();
            // Anything other than exactly four characters, such as "123", shows invalid_otp and
            // makes no server call.
            if (TextUtils.isEmpty(otpStr) || otpStr.length() != 4) {
                CommonUtils.showToast(getContext(), getString(R.string.invalid_otp));
                return;
            }

            callOtpVerificationService(otpStr);
        } else if (id == R.id.tvResendOtp) {
            callResendOTPService();
        }
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    private void callOtpVerificationService(String otp) {
        showProgress();
        // The server checks the OTP against the current customer id, and its JSON "Result" field
        // decides the outcome.
        mApiService.otpVerification(mCustomerId, otp).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Returns early, before any toast or progress dismissal, once the fragment is no
                // longer attached to an activity.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    // Only the exact text "Success" counts as verified; any other Result on a 2xx
                    // response with a body shows invalid_otp.
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                        // Falls back to an empty string when the response has no CustomerId, and
                        // that empty value is stored.
                        String customerId = jsonObject.has("CustomerId") ?
                                jsonObject.get("CustomerId").getAsString() : "";
                        CommonUtils.showToast(activity, getString(R.string.otp_verified));
                        // Preferences are written before the host is told, because onOtpVerified
                        // finishes the activity and starts the dashboard.
                        PreferenceUtils.setCustomerID(customerId);
                        PreferenceUtils.setAsLoggedIn(true);
                        if (mListener != null) {
                            mListener.onOtpVerified();
                        }
                    } else {
                        CommonUtils.showToast(activity, getString(R.string.invalid_otp));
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
                // Tells an offline device apart from other failures such as timeouts or unreadable
                // JSON.
                if (!NetworkUtils.isNetworkConnected(activity)) {
                    CommonUtils.showToast(activity, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(activity, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    private void callResendOTPService() {
        showProgress();
        // Resending reuses the registration endpoint with the stored number, so it is the same
        // request the registration screen made.
        mApiService.registration(mMobNo)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        if (response.isSuccessful() && response.body() != null) {
                            JsonObject jsonObject = response.body();
                            // Unlike verification, a resend succeeds only on "Register Success".
                            if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Register Success")) {

                                // The new customer id replaces the old one, so the next verify
                                // call sends the id tied to the new OTP.
                                mCustomerId = jsonObject.has("CustomerId") ?
                                        jsonObject.get("CustomerId").getAsString() : "";
                                // Clears the entered digits so the old OTP is not submitted
                                // against the new id.
                                mOtpView.setText("");
                                CommonUtils.showToast(activity, getString(R.string.otp_send_success));
                            } else {
                                // Any other Result shows invalid_mobile_no and leaves the customer
                                // id unchanged.
                                CommonUtils.showToast(activity, getString(R.string.invalid_mobile_no));
                            }
                        } else {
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
