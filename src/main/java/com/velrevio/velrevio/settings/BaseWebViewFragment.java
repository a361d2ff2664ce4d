/*
 * Base for settings pages that show a web page. onCreate stores the subclass's getUrl() value, and
 * bindViews loads it into a WebView with JavaScript enabled and a ProgressWebViewClient driving
 * the progress bar. onDestroy detaches and destroys the WebView.
 */
package com.velrevio.velrevio.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.profiles.ProgressWebViewClient;

public abstract class BaseWebViewFragment extends BaseSettingsFragment {
    private ProgressBar progressBar;
    private WebView webView;
    private String url;

    protected BaseWebViewFragment(String fragmentName) {
        super(fragmentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL is read once here, before onCreateView calls bindViews.
        url = getUrl();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.web_view;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void bindViews(View view) {
        // When getUrl() returned null nothing is bound, so webView stays null and onDestroy skips
        // its teardown.
        if (view != null && url != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
            VelrevioUtils.tintProgressBar(progressBar, R.color.blue);
            webView = (WebView) view.findViewById(R.id.wv_container);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient(progressBar));
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The client is detached before destroy so it receives no further page callbacks.
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    protected abstract String getUrl();

    @Override
    protected abstract int getTitleResId();
}
