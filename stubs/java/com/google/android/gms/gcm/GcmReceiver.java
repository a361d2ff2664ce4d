/*
 * Plain stand-in for Google Cloud Messaging (service not rebuilt, not served by Maven Central):
 * the receiver the manifest names; it hands a received message to the app's own service that
 * declares the RECEIVE action.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            Intent service = new Intent(intent);
            service.setComponent(null);
            service.setPackage(context.getPackageName());
            context.startService(service);
        }
    }
}
