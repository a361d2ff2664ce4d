/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): initialisation;
 * restores the signed-in token saved by an earlier run. It signs in the first account of
 * facebook/graph.json and answers Graph requests from that file.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(applicationContext);
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
