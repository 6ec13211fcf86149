/*
 * Robolectric tests for the launch screen's routing. The inputs are sign-in state, the version and
 * maintenance flag the backend reports, and network availability. Depending on them,
 * SplashActivity starts AuthActivity or DashboardActivity, shows a titled MaterialDialog, or shows
 * a snackbar with a retry action. setUp resets the backend, and nextStarted and dialog poll until
 * the launch check has produced an activity start or a dialog.
 */
package com.dalterix.easypickup.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.dalterix.easypickup.ui.auth.AuthActivity;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Backend.SERVER.reset();
    }

    private static Intent nextStarted(SplashActivity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll that finds it keeps it
        // in the one-element array.
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static MaterialDialog dialog(SplashActivity activity, int title) {
        // Waits for any dialog, then checks its title against the given string resource; the cast
        // fails if the latest dialog isn't a MaterialDialog.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title), dialog.getTitleView().getText().toString());
        return dialog;
    }

    @Test
    public void notSignedInGoesToAuth() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(AuthActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signedInGoesToDashboard() {
        // Signing in before the activity is built is what sends the splash to the dashboard rather
        // than to auth.
        Backend.signIn("+919876543210");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void maintenanceShowsItsDialog() {
        // Maintenance "Yes" together with a newer version 2.0: the maintenance dialog is expected
        // rather than the update dialog, and no activity is started.
        Backend.SERVER.setMaintenance("Yes");
        Backend.SERVER.setVersion("2.0");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog(activity, R.string.maintenance_title);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newerVersionAsksForUpdateAndOpensStore() {
        // Only the version is raised, so the update dialog appears; its positive button starts a
        // VIEW intent for the app's store listing.
        Backend.SERVER.setVersion("2.0");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog(activity, R.string.new_version_available).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalterix.easypickup", store.getDataString());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // The installed version is set to 1.10 and the backend's to 1.9. Compared number by
        // number, 10 > 9, so no update is needed and routing goes on to auth; a plain text
        // comparison would rank 1.9 as newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dalterix.easypickup").versionName = "1.10";
        Backend.SERVER.setVersion("1.9");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(AuthActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void offlineShowsRetryThatRoutesOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept for restoring; a null active network makes the device
        // look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs pending main-looper work so the snackbar is shown before its views are looked up.
        ShadowLooper.idleMainLooper();
        // The snackbar's text and action views are found by the Material library's ids.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        TextView retry = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.please_check_your_internet), text.getText().toString());
        assertEquals(activity.getString(R.string.btn_retry), retry.getText().toString());
        // Connectivity is restored before tapping Retry, so the repeated check finds a network and
        // routes to auth.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(AuthActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
