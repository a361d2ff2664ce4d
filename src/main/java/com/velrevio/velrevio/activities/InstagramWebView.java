/*
 * Hosts a web view for an Instagram OAuth page whose address is fetched from the server. onCreate
 * asks ApiManager for the URL and registers on the event bus. When a TextPayload arrives, its text
 * becomes the URL and the page loads with JavaScript on and an OAuthWebViewClient attached. The
 * back key walks the web view history before leaving the screen.
 */
package com.velrevio.velrevio.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.baseactivities.BaseMenuActivity;
import com.velrevio.velrevio.events.payloads.TextPayload;
import com.velrevio.velrevio.ui.StringUtils;
import com.squareup.otto.Subscribe;

public class InstagramWebView extends BaseMenuActivity {

    String profileId;

    ProgressBar progressBar;

    private WebView webView;
    private String oauthUrl;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        webView = (WebView) findViewById(R.id.wv_container);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profileId = (String) extras.get("profile_id");
        }

        ApiManager.getInstagramOauthUrl2();
        registerEventBus();
    }

    @Override
    protected void populateMenu(final Menu menu) {
        // no-op
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadOauthPage() {
        // A blank or missing URL leaves the web view empty.
        if (!StringUtils.isBlank(oauthUrl)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new OAuthWebViewClient(this));
            webView.loadUrl(oauthUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Turns off remote debugging of web content, an API added in KitKat, hence the
                // version check; the call is static and applies to every web view in the app
                // process.
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // destroy() frees the web view's native resources, and nulling the field keeps later calls
        // from touching a destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Subscribe
    public void onInstagramOauthUrlRetrieved(final TextPayload payload) {
        oauthUrl = payload.getText();
        loadOauthPage();
    }
}
