/*
 * Routes Instagram profile links either into the installed Instagram app or to a view intent on
 * the plain URL, and opens the in-app InstagramWebView screen for a profile while logging an
 * analytics event.
 */
package com.velrevio.velrevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.velrevio.velrevio.activities.InstagramWebView;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;

import java.util.HashMap;

public class InstagramUtils {

    public static Intent getInstagramIntent(PackageManager packageManager, String instagramURL) {
        Intent intent = null;
        try {
            // getPackageInfo throws NameNotFoundException when the app is not installed, which
            // sends control to the catch block and a plain ACTION_VIEW intent on the given URL.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.instagram.android", 0);
            if (packageInfo != null) {
                // Takes the text after the last slash as the profile name, so a URL ending in
                // /someuser gives someuser, then opens it through the app's _u/ path.
                String profileName = instagramURL.substring(instagramURL.lastIndexOf("/") + 1);
                intent = packageManager.getLaunchIntentForPackage("com.instagram.android");
                intent.setData(Uri.parse("http://instagram.com/_u/" + profileName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(instagramURL));
        }

        return intent;
    }

    /**
     * The result reaches the calling activity under request code 108;
     * startActivityForResultWithSlideIn passes 0 for both animations.
     */
    public static void openInstagramLink(Activity activity, String profileId) {
        trackEvent("InstagramLink", 1);

        Bundle bundle = new Bundle();
        bundle.putString("profile_id", profileId);
        NavigationUtils.startActivityForResultWithSlideIn(activity, InstagramWebView.class, 108, bundle);
    }

    /**
     * A value of -1 leaves the value attribute out; every event is sent as USER_EDIT_PROFILE with
     * the label attached.
     */
    private static void trackEvent(String label, int value) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("label", label);
        if (value != -1) {
            attributes.put("value", value);
        }
        Analytics.trackEventWithParams(AnalyticsEvent.USER_EDIT_PROFILE, attributes);
    }

}
