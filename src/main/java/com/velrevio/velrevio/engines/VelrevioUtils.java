/*
 * Static helpers shared across the app: capitalizing and relative date formatting, JSON lookups
 * that return null instead of throwing, view and keyboard utilities, permission and
 * platform-version checks, and local broadcasts. Several helpers take their context from
 * SessionManager or Velrevio and quietly do nothing, or return null, when it is absent. closeApp
 * chains these: it cancels the pending LocationStopTimer, stops location updates and then
 * broadcasts a close action through sendBroadcast. restartToWalkthrough resets the session before
 * launching the walkthrough in a fresh task.
 */
package com.velrevio.velrevio.engines;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.Walkthrough;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.locationmanager.LocationEngine;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelrevioUtils {

    /**
     * Returns "" for null or empty input. Otherwise it upper-cases the first character and
     * lower-cases the rest in the default locale, so "mONDAY" becomes "Monday" and "x" becomes
     * "X".
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }

        if (str.length() == 1) {
            return str.toUpperCase();
        }

        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * The timer is cancelled before updates are stopped, so its delayed runnable cannot restart
     * location updates afterwards. The broadcast reaches only receivers registered through
     * registerLocalReceiver.
     */
    public static void closeApp() {
        LocationStopTimer.getInstance().cancel();
        LocationEngine.getInstance().stopLocationUpdates();
        sendBroadcast("local_broadcast_action.close_app");
    }

    /**
     * Copies the stream's bytes into a new cache file named after the current millisecond time and
     * returns it. Returns null on null arguments or a failed open; on an IOException the created
     * file is deleted first. Two calls in the same millisecond get the same name, and the second
     * overwrites the first.
     */
    public static File createTempFile(Context context, ByteArrayOutputStream source) {
        if (context == null || source == null) {
            return null;
        }

        File destination = null;
        FileOutputStream output = null;
        try {
            destination = new File(context.getCacheDir(), "velrevio_" + System.currentTimeMillis());
            output = new FileOutputStream(destination);
            source.writeTo(output);
            source.flush();
            output.flush();
            source.close();
            // The finally block closes output again, which covers the case where writeTo throws
            // before this line is reached.
            output.close();
        } catch (FileNotFoundException ignored) {
            destination = null;
        } catch (IOException ignored) {
            if (destination != null) {
                destination.delete();
            }
            destination = null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }

        logDebug("Created temporal file: " + destination);
        return destination;
    }

    /**
     * Returns null while SessionManager has no context. A NameNotFoundException is rethrown as an
     * unchecked RuntimeException rather than turned into null.
     */
    public static String getAppVersionName() {
        Context context = SessionManager.getInstance().getContext();
        String versionName = null;

        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Could not get package name: " + e);
            }
        }

        return versionName;
    }

    /**
     * Returns a day label for the timestamp, capitalized, or null without a context. The label is
     * the localized "yesterday" or "today" string, the full weekday name for another day of the
     * current week, or the locale's short date otherwise.
     */
    public static String formatRelativeDate(Context context, long date) {
        if (context == null) {
            return null;
        }

        String string;
        Date timestamp = new Date(date);
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(timestamp);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // yesterday comes from Calendar arithmetic on now, so month and year boundaries roll over
        // correctly. The yesterday test runs before the same-week test, so a yesterday inside this
        // week shows the string, not the weekday.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Check whether it's yesterday
        if (yesterday.get(Calendar.WEEK_OF_YEAR) == dateCalendar.get(Calendar.WEEK_OF_YEAR) &&
                yesterday.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_MONTH)==dateCalendar.get(Calendar.DAY_OF_MONTH)) {
            string = context.getString(R.string.yesterday);
        }
        // Check whether it's within this week
        else if (now.get(Calendar.WEEK_OF_YEAR) == dateCalendar.get(Calendar.WEEK_OF_YEAR) &&
                now.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
            // Check whether it's today
            if (now.get(Calendar.DAY_OF_MONTH)==dateCalendar.get(Calendar.DAY_OF_MONTH)) {
                // Week and year already match here, so the day of month alone identifies today.
                string = context.getString(R.string.today);
            }
            // Some other day this week
            else {
                // For example, on Wednesday the 10th, a timestamp from Monday the 8th of the same
                // week gives "Monday". A later day of this week, such as Friday the 12th, also
                // lands here and gives "Friday".
                SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
                string = format.format(timestamp);
            }
        }
        // All other cases
        else {
            // Older dates, and future dates outside the current week, use the locale's short date
            // style.
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            string = df.format(timestamp);
        }

        return capitalize(string);
    }

    /**
     * Uses the same branch order as formatRelativeDate, except that a timestamp from today shows
     * its 24-hour time instead of the "today" string. For example, 9:05 this morning gives
     * "09:05", and earlier this week gives the weekday name.
     */
    public static String formatRelativeTime(Context context, long date) {
        if (context == null) {
            return null;
        }

        String string;
        Date timestamp = new Date(date);
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(timestamp);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Check whether it's yesterday
        if (yesterday.get(Calendar.WEEK_OF_YEAR) == dateCalendar.get(Calendar.WEEK_OF_YEAR) &&
            yesterday.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) &&
            yesterday.get(Calendar.DAY_OF_MONTH)==dateCalendar.get(Calendar.DAY_OF_MONTH)) {
            string = context.getString(R.string.yesterday);
        }
        // Check whether it's within this week
        else if (now.get(Calendar.WEEK_OF_YEAR) == dateCalendar.get(Calendar.WEEK_OF_YEAR) &&
                now.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
            SimpleDateFormat format;
            // Check whether it's today
            if (now.get(Calendar.DAY_OF_MONTH)==dateCalendar.get(Calendar.DAY_OF_MONTH)) {
                format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            // Some other day this week
            else {
                format = new SimpleDateFormat("EEEE", Locale.getDefault());
            }

            string = format.format(timestamp);
        }
        // All other cases
        else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            string = df.format(timestamp);
        }

        return capitalize(string);
    }

    /**
     * Formats 24-hour HH:mm in the default locale and time zone. The context is only checked for
     * null and never used; formatHourMinute is the same without that check.
     */
    public static String formatHourMinuteOrNull(Context context, long timeMillis) {
        if (context == null) {
            return null;
        }

        Date timestamp = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(timestamp);
    }

    public static String formatHourMinute(long timeMillis) {
        Date timestamp = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(timestamp);
    }

    /**
     * These wrappers delegate to ContextCompat, which resolves colors and drawables with the
     * current theme on newer APIs and falls back on older ones.
     */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Returns null for a null array, an index at or past the end, or when get throws a
     * JSONException, as it does for a negative index.
     */
    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        if (array != null && array.length() > index) {
            try {
                return (JSONObject)array.get(index);
            } catch (JSONException ignored) {}
        }

        return null;
    }

    /**
     * Returns null for a null object or key, a missing key, or a value that getJSONObject rejects.
     */
    public static JSONObject getJsonObject(JSONObject o, String key) {
        JSONObject object = null;
        if (o != null && key != null && o.has(key)) {
            try {
                object = o.getJSONObject(key);
            } catch (JSONException ignored) {
            }
        }

        return object;
    }

    /**
     * Returns null for a null object or key, a missing key, or when getString throws.
     */
    public static String getJsonString(JSONObject o, String key) {
        String value = null;
        if (o != null && key != null && o.has(key)) {
            try {
                value = o.getString(key);
            } catch (JSONException ignored) {
            }
        }

        return value;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is unknown, so the result then stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs a focused view's
     * window token.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = activity.getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The stored user is loaded first, then analytics is initialized, and the session starts only
     * if the app is in the foreground. FacebookEngine.getInstance is called and its return value
     * discarded before the deferred deep link is handled.
     */
    public static void initializeApp() {
        Application application = Velrevio.getInstance();

        AppPreferences.loadUser(application);

        // Initialize analytics
        Analytics.init(application);

        // Start the session if the app is in the foreground
        if (SessionManager.getInstance().isForeground()) {
            SessionManager.getInstance().startSession();
        }

        // Initialize facebook engine
        FacebookEngine.getInstance();

        // Handle deferred deep link
        FacebookEngine.handleDeferredDeepLink(application);
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status code counts as unavailable.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS;
    }

    /**
     * Checks each axis on its own against 25 units. For example, a move of (20, 24) counts as a
     * tap, while (26, 0) does not.
     */
    public static boolean isWithinTapSlop(float downX, float upX, float downY, float upY) {
        float dx = Math.abs(downX - upX);
        float dy = Math.abs(downY - upY);

        return dx <= 25.0F &&
                dy <= 25.0F;
    }

    /**
     * Fills r with the container's hit rectangle, then returns the result of getLocalVisibleRect
     * for mView on that same Rect.
     */
    public static boolean isViewVisible(@NonNull View container, @NonNull View mView) {
        Rect r = new Rect();
        container.getHitRect(r);
        return mView.getLocalVisibleRect(r);
    }

    public static void logDebug(String s) {
        log("VELREVIO", s);
    }

    public static void log(String tag, String string) {
    }

    /**
     * Registers the receiver for every given action with one IntentFilter on
     * LocalBroadcastManager. Does nothing if any argument is null or no actions are given;
     * unregisterLocalReceiver undoes the registration.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        if (context != null && receiver != null && actions != null && actions.length > 0) {
            final IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }

            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(receiver, filter);
        }
    }

    /**
     * Builds 10 characters, each picked by java.util.Random from the symbols array.
     */
    public static String randomString() {
        char[] symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTWXYZ0123456789".toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < 10; i++) {
            stringBuilder.append(symbols[random.nextInt(symbols.length)]);
        }

        return stringBuilder.toString();
    }

    /**
     * Below Jelly Bean only the older removeGlobalOnLayoutListener method exists. The TargetApi
     * annotation lets the newer call compile behind the version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View mView, ViewTreeObserver.OnGlobalLayoutListener mLayoutListener) {
        if (mView != null && mLayoutListener != null) {
            ViewTreeObserver viewTreeObserver = mView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeGlobalOnLayoutListener(mLayoutListener);
                } else {
                    viewTreeObserver.removeOnGlobalLayoutListener(mLayoutListener);
                }
            }
        }
    }

    /**
     * Sends with no extras.
     */
    public static void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    /**
     * Delivers the intent, with the bundle as extras if given, only inside this app through
     * LocalBroadcastManager. The broadcast is dropped when SessionManager has no context yet.
     */
    public static void sendBroadcast(String action, Bundle bundle) {
        final Context context = SessionManager.getInstance().getContext();
        if (context != null) {
            final Intent intent = new Intent(action);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK finishes the activities of the existing task, so Back
     * cannot return to them. NEW_TASK also allows starting from a non-activity context.
     */
    public static void restartToWalkthrough() {
        final Context context = SessionManager.getInstance().getContext();
        SessionManager.getInstance().resetSession(context);
        final Intent intent = new Intent(context, Walkthrough.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true when every permission is already granted, including for an empty array.
     * Otherwise it requests the whole array at once and returns false; the answer arrives later in
     * the activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean requestPermissions(Activity context, int requestCode, String... permissions) {
        boolean hasPermission = true;

        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                hasPermission = false;
                break;
            }
        }

        if (!hasPermission) {
            ActivityCompat.requestPermissions(context, permissions, requestCode);
        }

        return hasPermission;
    }

    /**
     * Before Marshmallow, permissions are granted at install time, so this returns true without
     * asking the system.
     */
    public static boolean hasPermission(Context context, String permission) {
        return !isMarshmallowOrLater() || ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * colorId is a color resource id, which is resolved to a color value before the SRC_IN filter
     * tints the indeterminate drawable.
     */
    public static void tintProgressBar(ProgressBar bar, int colorId) {
        if (bar != null) {
            Drawable progressDrawable = bar.getIndeterminateDrawable();

            // Resolve the color resource to a value that can be set through a color filter
            int color = getColor(bar.getContext(), colorId);

            progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Does nothing for a null view or below Lollipop MR1.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setViewTransitionName(View view, String transitionName) {
        if (view != null && isLollipopMr1OrLater()) {
            view.setTransitionName(transitionName);
        }
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Truncates toward zero; for example, 1500 ms gives 1 second.
     */
    public static long getCurrentTimeSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Returns true when no context or package manager is available; otherwise it reports whether
     * FEATURE_CAMERA is present.
     */
    public static boolean hasCamera() {
        Context context = Velrevio.getInstance();

        boolean hasCamera = true;

        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            }
        }

        return hasCamera;
    }
}
