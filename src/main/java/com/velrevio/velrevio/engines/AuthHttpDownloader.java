/*
 * Extends the image loader's downloader so that requests to the API host carry the session's auth
 * token; ImageHelper installs it as the loader's downloader, and other hosts get the unchanged
 * connection.
 */
package com.velrevio.velrevio.engines;

import android.content.Context;
import android.net.Uri;

import com.velrevio.velrevio.apimanager.ApiEndpoints;
import com.velrevio.velrevio.session.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;

class AuthHttpDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
    public AuthHttpDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(final String url, final Object extra) throws IOException {
        final HttpURLConnection connection = super.createConnection(url, extra);

        // Only URLs whose host matches the API host get the token and have redirects turned off,
        // so a redirect answer goes back to the loader instead of being followed.
        if (url != null && isApiUrl(url)) {
            connection.setRequestProperty("Authorization", "Token " + SessionManager.getInstance().getUser().getAuthToken());
            connection.setInstanceFollowRedirects(false);
        }
        return connection;
    }

    private static boolean isApiUrl(String url) {
        String host = Uri.parse(url).getHost();
        String apiHost = String.valueOf(ApiEndpoints.apiHost);
        // A bare host gets a "//" prefix so Uri parses it as an authority and getHost returns it;
        // hosts are then compared ignoring case.
        String expected = apiHost.contains("://") ? Uri.parse(apiHost).getHost() : Uri.parse("//" + apiHost).getHost();
        return host != null && expected != null && host.equalsIgnoreCase(expected);
    }
}
