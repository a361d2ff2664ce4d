/*
 * Runs the OAuth page inside an InstagramWebView: the host's progress bar is shown while a page
 * loads and hidden when it finishes, and each navigation is checked for the callback host. A
 * redirect to that host ends the host activity with RESULT_OK and consumes the navigation, unless
 * it carries an error and no access token. The result carries the host's profileId as the
 * "profile_id" extra only when that id is non-empty. Every other URL goes to the default WebView
 * handling.
 */
package com.velrevio.velrevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrevio.velrevio.ui.StringUtils;

public class OAuthWebViewClient extends WebViewClient {
    final InstagramWebView host;

    public OAuthWebViewClient(InstagramWebView host) {
        super();
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        host.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only defers to the base WebViewClient, whose default response to an SSL error is to
        // cancel the load.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Intercepts the redirect to the callback host: unless it carries only an error, the
     * activity is finished with RESULT_OK, passing the profile id when there is one.
     *
     * @param view
     * @param url
     * @return true if the redirect was handled, otherwise the default handling
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);

        String domain = uri.getHost();

        // getHost() returns null for URLs without an authority, so the null check comes before
        // equals.
        if (domain != null && domain.equals("redirect.example")) {
            String accessToken = uri.getQueryParameter("access_token");
            String error = uri.getQueryParameter("error");

            // Only a redirect with an error and an empty token falls through. For example,
            // "?error=denied" is not handled here, while "?access_token=x&error=y" and a bare
            // redirect both finish the activity.
            if(!StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(error)){
                if(host.profileId != null && !host.profileId.equals("")){
                    Intent data = new Intent();
                    data.putExtra("profile_id", host.profileId);
                    host.setResult(Activity.RESULT_OK, data);
                    host.finish();
                }else{
                    host.setResult(Activity.RESULT_OK);
                    host.finish();
                }
                return true;
            }
        }

        // The base implementation returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(view, url);

    }

}
