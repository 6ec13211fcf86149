/*
 * Gates app launch: it checks connectivity, asks the server for maintenance and latest-version
 * info for the "Android" platform, then opens the dashboard or the auth screen, or blocks with a
 * dialog. onCreate builds the Retrofit service, then checkNetwork either starts the request or
 * offers a retry. The response callback decides among maintenance, forced update and navigation,
 * and hides the progress bar on every path. Both dialogs cannot be cancelled, and their buttons
 * finish this activity.
 */
package com.dalterix.easypickup.ui.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.ui.auth.AuthActivity;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private RelativeLayout rlParent;
    private ApiInterface mApiService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApiService();
        checkNetwork();

    }

    @Override
    public void initViews() {
        rlParent = findViewById(R.id.rlParent);
        mProgressBar = findViewById(R.id.progress_circular);
    }


    private void navigateToNextScreen() {
        // The stored login flag picks the destination, and finish removes the splash from the back
        // stack.
        startActivity(PreferenceUtils.isLoggedIn() ? DashboardActivity.start(this) : AuthActivity.start(this));
        finish();
    }


    private void onProgressHandle(boolean showProgress) {
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }


    private void checkNetwork() {
        if (NetworkUtils.isNetworkConnected(this)) {
            callInitialCheckService();
        } else {
            // While offline no request is made; the indefinite snackbar's Retry runs checkNetwork
            // again, so each tap rechecks connectivity.
            Snackbar.make(rlParent, getString(R.string.please_check_your_internet), Snackbar.LENGTH_INDEFINITE).
                    setAction(getString(R.string.btn_retry), v -> checkNetwork()).show();
        }
    }

    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // The market scheme opens the store app; if no app handles it,
            // ActivityNotFoundException is thrown and the web store page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    private void callInitialCheckService() {
        onProgressHandle(true);
        mApiService.initialCheck("Android").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject object = response.body();
                    // Maintenance "Yes", in any case, wins over any version check.
                    if (object.has("maintenance") && object.get("maintenance").getAsString().equalsIgnoreCase("Yes")) {
                        showUnderMaintenanceDialog();
                    } else if (object.has("version")) {
                        try {
                            // Versions are compared number by number, so "1.10" ranks above "1.9".
                            // A missing part counts as 0.
                            String[] currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
                            String[] latestVersion = object.get("version").getAsString().split("\\.");
                            int order = 0;
                            // The loop stops at the first unequal part. Example: installed "1.9",
                            // server "1.10": i=0 compares 1 with 1 and gives 0; i=1 compares 9
                            // with 10 and gives -1, so the update dialog opens. Installed "2.0"
                            // against server "2" compares 0 with the missing 0 and continues into
                            // the app.
                            for (int i = 0; order == 0 && i < Math.max(currentVersion.length, latestVersion.length); i++) {
                                order = Integer.compare(i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0,
                                        i < latestVersion.length ? Integer.parseInt(latestVersion[i]) : 0);
                            }

                            // Only an older installed version forces the update; equal or newer
                            // proceeds.
                            if (order < 0) {
                                showAppUpdateDialog();
                            } else {
                                navigateToNextScreen();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If package info cannot be read, nothing navigates and the splash
                            // stays with progress hidden.
                            e.printStackTrace();
                        }
                    }  else {
                        // Without a version member, only an explicit maintenance "No" continues;
                        // other content leaves the splash showing.
                        if (object.has("maintenance") && object.get("maintenance").getAsString().equalsIgnoreCase("No")) {
                            navigateToNextScreen();
                        }
                    }
                } else showUnderMaintenanceDialog();
                onProgressHandle(false);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // When offline, only a toast is shown and no retry is offered; a failure while
                // connected shows the maintenance dialog.
                if (!NetworkUtils.isNetworkConnected(SplashActivity.this)) {
                    CommonUtils.showToast(SplashActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    showUnderMaintenanceDialog();
                }
                onProgressHandle(false);
            }
        });
    }

    private void showAppUpdateDialog() {
        // The only way out is Update, which opens the store and closes the splash.
        new MaterialDialog.Builder(this)
                .title(R.string.new_version_available)
                .cancelable(false)
                .content(R.string.please_update_app)
                .positiveText(getString(R.string.update))
                .onPositive((dialog, which) -> {
                    openPlayStore();
                    finish();
                })
                .show();
    }

    private void showUnderMaintenanceDialog() {
        // OK finishes the splash, so the app goes no further.
        new MaterialDialog.Builder(this)
                .title(R.string.maintenance_title)
                .cancelable(false)
                .content(R.string.maintenance_content)
                .positiveText(getString(R.string.dialog_btn_ok))
                .onPositive((dialog, which) -> finish())
                .show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;

    }


}
