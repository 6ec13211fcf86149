/*
 * Shows the terms and conditions page in an in-app WebView with JavaScript enabled, keeping
 * followed links in the same view. A back icon closes the screen.
 */
package com.dalterix.easypickup.ui.terms_condition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.ui.base.BaseActivity;

public class TermsAndConditionActivity extends BaseActivity implements View.OnClickListener {

    private static final String ARG_WEB_URL = "web_url";
    private static final String ARG_TITLE = "title";


    private String mWebUrl;
    private WebView mWebView;
    private String mTitle;

    public static Intent start(Context context) {
        return new Intent(context, TermsAndConditionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebUrl = "https://app-service.example/terms-and-conditions/";
        // mWebView must already be bound by initViews at this point, or this line dereferences
        // null.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(mWebUrl);
        // The client is attached after the first load starts and handles links followed from the
        // page.
        mWebView.setWebViewClient(new WebViewController());
    }

    @Override
    public void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        mWebView = findViewById(R.id.webView);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener, so any click here means going back.
        onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    // Keeps followed links inside this WebView instead of an external browser
    public static class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that this method handled the navigation, after it
            // has loaded the url into the same view.
            view.loadUrl(url);
            return true;
        }
    }
}
