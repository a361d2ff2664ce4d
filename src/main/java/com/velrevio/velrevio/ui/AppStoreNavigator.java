package com.velrevio.velrevio.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens screens outside the app: the app's store page, the system share sheet and the app's
 * system settings. Each intent starts a new task, so any context can be passed.
 */
public class AppStoreNavigator {

    /**
     * Falls back to the store's web page when no store app handles the market link.
     */
    public static void openAppStore(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            try {
                startNewTask(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startNewTask(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    public static void share(Context context, String text) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startNewTask(context, Intent.createChooser(intent, null));
        }
    }

    public static void openAppSettings(Context context) {
        if (context != null) {
            startNewTask(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
        }
    }

    private static void startNewTask(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
