/*
 * Plain stand-in for Google Analytics v4 (service not rebuilt, not served by Maven Central): the
 * INSTALL_REFERRER receiver; it keeps the last referrer in memory and reports it nowhere.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (CampaignTrackingReceiver.class) {
            lastReferrer = intent != null ? intent.getStringExtra("referrer") : null;
        }
    }

    public static synchronized String getLastReferrer() {
        return lastReferrer;
    }
}
