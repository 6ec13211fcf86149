/*
 * Robolectric tests that drive the sign-in screen against the shared in-process backend by typing
 * into fields and clicking views. Each test resets the server and builds a fresh activity. Tests
 * that verify a code first call toOtpScreen, which submits the number and waits for the OTP view.
 * They then read the code the server issued through lastCode, keyed by the +91 form of the typed
 * number. waitForStart polls for the activity the screen launches, because that launch follows an
 * asynchronous reply.
 */
package com.dalterix.easypickup.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;
import com.dalterix.easypickup.ui.terms_condition.TermsAndConditionActivity;
import com.dalterix.easypickup.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * The number as the server stores it: the ten digits typed in toOtpScreen with the +91 prefix
     * added.
     */
    private static final String NUMBER = "+919876543210";
    private ActivityController<AuthActivity> controller;
    private AuthActivity activity;

    @Before
    public void setUp() {
        // SERVER is one static instance shared by every test, so codes and customers from earlier
        // tests must be cleared.
        Backend.SERVER.reset();
        controller = Robolectric.buildActivity(AuthActivity.class).setup();
        activity = controller.get();
    }

    /** Taps a view past the screens' 1 s double-tap guard. */
    private void tap(int id) {
        SystemClock.sleep(1500);
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void toOtpScreen() {
        type(R.id.etMobileNo, "9876543210");
        tap(R.id.btnSubmit);
        // The OTP view appears only after the registration reply lands on the main looper, so the
        // test polls until it exists.
        Backend.waitFor(() -> activity.findViewById(R.id.otp_view) != null);
    }

    private String toast(int id) {
        return activity.getString(id);
    }

    private Intent waitForStart() {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the intent. getNextStartedActivity removes each
        // intent it returns, so the one that ends the wait has to be kept there.
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void registerShowsOtpScreenThatOutlivesRecreationAndBackReturns() {
        toOtpScreen();
        assertNotNull(Backend.SERVER.lastCode(NUMBER));
        // Recreation replays a configuration change. The asserts then check that the OTP screen is
        // restored instead of the number form.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.otp_view));
        assertNull(activity.findViewById(R.id.etMobileNo));
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.etMobileNo));
        assertNull(activity.findViewById(R.id.otp_view));
    }

    @Test
    public void emptyOrInvalidNumberSendsNothing() {
        // The three cases are empty, five digits, and nine digits split by a space. Each must be
        // refused with a toast before any progress dialog or request.
        String[][] cases = {{"", "Please enter your mobile number!"},
                {"98765", "Invalid mobile number!"}, {"98765 4321", "Invalid mobile number!"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(R.id.etMobileNo, c[0]);
            tap(R.id.btnSubmit);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            // The lookup uses the same +91 form as NUMBER, so a request that had been sent would
            // leave a code here.
            assertNull(Backend.SERVER.lastCode("+91" + c[0]));
        }
    }

    @Test
    public void termsOpenTheirPage() {
        tap(R.id.tvTermsCondition);
        // No wait is needed because the terms view starts its activity directly on click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), intent.getComponent().getClassName());
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class, intent).setup().get();
        WebView webView = terms.findViewById(R.id.webView);
        assertEquals("https://app-service.example/terms-and-conditions/", shadowOf(webView).getLastLoadedUrl());
        terms.findViewById(R.id.ivBack).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void issuedCodeSignsIn() throws Exception {
        toOtpScreen();
        type(R.id.otp_view, Backend.SERVER.lastCode(NUMBER));
        tap(R.id.btnVerify);
        assertEquals(DashboardActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(PreferenceUtils.isLoggedIn());
        // Reads the profile of the stored customer id back from the server to prove it belongs to
        // the number that registered.
        assertEquals(NUMBER, Backend.api().getProfile(PreferenceUtils.getCustomerID()).execute().body().getMobileNumber());
    }

    @Test
    public void shortOrWrongCodeIsRejected() {
        toOtpScreen();
        // Three digits are too short, so the screen rejects the code locally and shows the toast
        // at once.
        type(R.id.otp_view, "123");
        tap(R.id.btnVerify);
        assertEquals(toast(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Picks a code that is sure to differ from the issued one. If the server issued "0000" the
        // test types "1111"; otherwise it types "0000".
        type(R.id.otp_view, Backend.SERVER.lastCode(NUMBER).equals("0000") ? "1111" : "0000");
        tap(R.id.btnVerify);
        // There is no toast right after the click, which shows the wrong code was sent to the
        // server. The invalid_otp toast only comes with the reply.
        assertNull(ShadowToast.getTextOfLatestToast());
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resendIssuesANewCodeThatVerifies() {
        toOtpScreen();
        String first = Backend.SERVER.lastCode(NUMBER);
        type(R.id.otp_view, first);
        tap(R.id.tvResendOtp);
        Backend.waitFor(() -> toast(R.string.otp_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotSame(first, Backend.SERVER.lastCode(NUMBER));
        assertEquals("", ((TextView) activity.findViewById(R.id.otp_view)).getText().toString());
        type(R.id.otp_view, Backend.SERVER.lastCode(NUMBER));
        tap(R.id.btnVerify);
        assertEquals(DashboardActivity.class.getName(), waitForStart().getComponent().getClassName());
    }
}
