/*
 * Mixed UI helpers: the string emptiness checks that StringUtils wraps, typed resource reads,
 * accessors for the current tab stored in SessionManager, and a toast built from a custom layout
 * with one text view per message. The CHATS, FRIENDS and DISCOVERY tab names tested here are the
 * same values NavigationUtils puts in the selected_current_tab extra.
 */
package com.velrevio.velrevio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.views.CustomTextView;

public class UiUtils {

    /**
     * Package-private, so code outside this package reaches these checks through StringUtils. Null
     * counts as empty; the blank check also counts whitespace-only text after trim.
     */
    static boolean isEmptyString(String string) {
        return string == null || string.length() == 0;
    }

    static boolean isBlankString(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static Integer getResourceInteger(Context context, int resInt) {
        return context.getResources().getInteger(resInt);
    }

    /**
     * Reads the raw value with references resolved and interprets its data as a float, so the
     * resource has to be stored as a float value, not as a dimension or integer.
     */
    public static float getResourceFloat(Context context, int resFloat) {
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(resFloat, typedValue, true);
        return typedValue.getFloat();
    }

    public static boolean isDatingModeEnabled() {
        return SessionManager.getInstance().isDatingModeEnabled();
    }

    public static String getCurrentTab() {
        return SessionManager.getInstance().getCurrentTab();
    }

    public static void setCurrentTab(String tab) {
        SessionManager.getInstance().setCurrentTab(tab);
    }

    /**
     * DISCOVERY, CONFIGURATION and COLLECTION need an exact match, and a null tab gives false.
     */
    public static boolean isDiscoveryTab() {
        return getCurrentTab() == null ? false : getCurrentTab().equals("DISCOVERY");
    }

    public static boolean isConfigurationTab() {
        return getCurrentTab() == null ? false : getCurrentTab().equals("CONFIGURATION");
    }

    public static boolean isCollectionTab() {
        return getCurrentTab() == null ? false : getCurrentTab().equals("COLLECTION");
    }

    /**
     * Matches by suffix, so any tab name ending in CHATS counts; isFriendsTab works the same way
     * for FRIENDS.
     */
    public static boolean isChatsTab() {
        return getCurrentTab() == null ? false : getCurrentTab().endsWith("CHATS");
    }

    public static boolean isFriendsTab() {
        return getCurrentTab() == null ? false : getCurrentTab().endsWith("FRIENDS");
    }

    /**
     * Shows a long toast at the given gravity and offsets. Each message becomes its own
     * CustomTextView, parsed as HTML so markup such as bold tags renders, centred and padded from
     * the toast_padding dimensions. The views are added in order to the inflated custom_toast
     * layout, whose background is set to resourceDrawable.
     */
    public static void showCustomToast(Activity activity, int gravity, int xOffset, int yOffset, int resourceDrawable, String... messages) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_container));

        layout.setBackgroundResource(resourceDrawable);

        for (String message : messages) {
            CustomTextView text = new CustomTextView(activity);
            text.setText(Html.fromHtml(message));
            // The one-argument setTextAppearance exists only from API 23, so older versions use
            // the form that takes a Context.
            if (Build.VERSION.SDK_INT < 23) {
                text.setTextAppearance(activity, R.style.CustomToastField);
            } else {
                text.setTextAppearance(R.style.CustomToastField);
            }
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // getDimension returns pixels for the current screen density; the cast drops the
            // fraction.
            int paddingLeft = (int) activity.getResources().getDimension(R.dimen.toast_padding_sides);
            int paddingTop = (int) activity.getResources().getDimension(R.dimen.toast_padding_top_bottom);
            int paddingRight = (int) activity.getResources().getDimension(R.dimen.toast_padding_sides);
            int paddingBottom = (int) activity.getResources().getDimension(R.dimen.toast_padding_top_bottom);
            text.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            layout.addView(text);
        }

        Toast toast = new Toast(activity);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
