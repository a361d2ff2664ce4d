/*
 * Shows one web page in a WebView with JavaScript enabled. The URL comes from the saved state, or
 * on first creation from the launch intent's ARG_URL extra. A ProgressWebViewClient is given the
 * blue-tinted progress bar, and onDestroy detaches the client and destroys the WebView.
 */
package com.velrevio.velrevio.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.profiles.ProgressWebViewClient;

public class WebViewActivity extends BaseAppCompatActivity {
    public static final String ARG_URL = "url";
    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        // With no saved state, the intent extras stand in for it, so url is read from a single
        // Bundle either way.
        if (savedInstanceState == null) savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null) url = savedInstanceState.getString(ARG_URL);

        bindViews();
        loadPage();
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.wv_container);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);
    }

    private void loadPage() {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            // The client must be set before loadUrl so the first page load reaches it.
            webView.setWebViewClient(new ProgressWebViewClient(progressBar));
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The client is removed before destroy so no further page callbacks arrive on a
            // finished activity.
            webView.setWebViewClient(null);
            webView.removeAllViewsInLayout();
            webView.destroy();
            webView = null;
        }
    }
}
