/*
 * Callbacks from the sign-in fragments to their host activity, one for each step.
 */
package com.dalterix.easypickup.ui.auth;

public interface AuthActivityIListener {

    void onSubmitMobileNo(String customerId, String mobileNo);

    void onOtpVerified();
}
