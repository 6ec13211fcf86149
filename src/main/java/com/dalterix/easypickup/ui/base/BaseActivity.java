/*
 * Base for screens that set their layout in onCreate through the two abstract hooks and share a
 * single blocking progress dialog, which BaseFragment reaches through its host.
 */
package com.dalterix.easypickup.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalterix.easypickup.R;

/**
 * Sets the content view from getLayoutId and calls initViews before the subclass's onCreate goes
 * on, and shows one progress dialog while a request runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built on first use and then reused, so repeated showProgress calls never stack dialogs.
     */
    private MaterialDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        // Skipped when the dialog is already showing or the activity is finishing, so a request
        // started late does not open a dialog on a closing screen.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog is not leaked with the destroyed
        // activity.
        dismissProgress();
        super.onDestroy();
    }
}
