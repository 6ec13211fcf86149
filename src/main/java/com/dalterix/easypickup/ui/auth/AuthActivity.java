/*
 * Hosts the sign-in flow in flContainer. It first shows the registration screen, then swaps to the
 * OTP screen when that fragment reports a registered number. Once the OTP is verified, it closes
 * itself and opens the dashboard. The fragments reach this activity through AuthActivityIListener,
 * which they require when they attach, and other screens open it with the intent from start.
 */
package com.dalterix.easypickup.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;
import com.dalterix.easypickup.utils.CommonUtils;

public class AuthActivity extends BaseActivity implements AuthActivityIListener {

    public static Intent start(Context context) {
        return new Intent(context, AuthActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    public void initViews() {

    }

    /**
     * Starts the flow on the mobile-number screen. onSubmitMobileNo later replaces it with the OTP
     * screen. A recreated activity keeps the screen that the fragment manager restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            CommonUtils.replaceFragment(R.id.flContainer, getSupportFragmentManager(),
                    RegistrationFragment.newInstance(), RegistrationFragment.TAG, true);
        }
    }

    @Override
    public void onSubmitMobileNo(String customerId, String mobileNo) {
        // The customer id and number come from the registration response, and newInstance packs
        // them into the OTP fragment's arguments.
        CommonUtils.replaceFragment(R.id.flContainer, getSupportFragmentManager(),
                OtpVerificationFragment.newInstance(customerId, mobileNo),
                OtpVerificationFragment.TAG, false);
    }

    @Override
    public void onOtpVerified() {
        // Finishing before the dashboard starts removes this activity from the back stack, so Back
        // from the dashboard does not return to sign-in.
        finish();
        startActivity(DashboardActivity.start(this));
    }
}
