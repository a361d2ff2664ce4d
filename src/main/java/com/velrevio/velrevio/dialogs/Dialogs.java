/*
 * Static helpers that build the app's dialog classes and toasts. The create methods return a
 * dialog that is not yet shown, and the show methods build one and call show() at once. Most
 * overloads fill in defaults and funnel into a few builders: the two createMessageDialog forms
 * with listeners for InfoDialog, the eight-argument showConfirmDialog and createSingleButtonDialog
 * for ConfirmDialog, and createTitledCountDialog for LoadingDialog. A null button text selects the
 * dialog constructor without one, and most optional listeners are set only when non-null. No state
 * is kept between calls.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.profiles.ActionItem;
import com.velrevio.velrevio.ui.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class Dialogs {
    public static InfoDialog createMessageDialog(Activity activity, String title, String message) {
        // The casts steer the call to the private overload, which leaves the button text null so
        // InfoDialog's own default is used.
        return createMessageDialog(activity, title, (CharSequence) message, (String) null);
    }

    /**
     * Passes null click and dismiss listeners, which the six-argument builder then leaves unset.
     */
    private static InfoDialog createMessageDialog(Activity activity, String title, CharSequence message, String buttonText) {
        return createMessageDialog(activity, title, message, buttonText, null, null);
    }

    /**
     * Uses icon id -1, the same value showConfirmDialog passes when no icon is given. It sets the
     * OK listener even when that listener is null, then switches the dialog to single-button mode.
     */
    public static ConfirmDialog createSingleButtonDialog(Activity activity, String title, String message, View.OnClickListener listener) {
        ConfirmDialog dialog = createConfirmDialog(activity, title, message, -1);
        dialog.setOkClickListener(listener);
        dialog.setSingleButton(true);
        return dialog;
    }

    /**
     * Unlike the confirm helpers, the caller supplies both button texts and the icon. No listener
     * is attached, and the dialog is returned without being shown.
     */
    public static ConfirmDialog createChoiceDialog(Activity activity, String title, String message, String positiveText, String negativeText, int iconResId) {
        return new ConfirmDialog(activity, title, message, positiveText, negativeText, iconResId);
    }

    /**
     * Passes null as the last ClickableInfoDialog argument and returns the dialog without showing
     * it.
     */
    public static ClickableInfoDialog createIconMessageDialog(Activity activity, String title, CharSequence message, int iconResId) {
        return new ClickableInfoDialog(activity, title, message, iconResId, null);
    }

    /**
     * Offers at most one action: the first entry in actions, skipping RATE_APP once
     * AppPreferences.isRateAppDone is true. For example, after rating, [RATE_APP, A] yields A,
     * while [RATE_APP] alone, an empty list or null yields a null action.
     */
    private static RewardDialog createRewardDialog(Activity activity, String title, String message, String buttonText, long timeMillis, List<User.RewardAction> actions,
            User.RewardType type) {
        User.RewardAction selectedAction = null;
        if (actions != null) {
            for (User.RewardAction action : actions) {
                // Rating is not offered again once the app has been rated
                if (AppPreferences.isRateAppDone() && action == User.RewardAction.RATE_APP) {
                    continue;
                }
                selectedAction = action;
                break;
            }
        }
        return new RewardDialog(activity, title, message, buttonText, timeMillis, selectedAction, type);
    }

    /**
     * timeMillis has already been converted from seconds by showTimedDialog.
     */
    private static CountdownDialog createTimerDialog(Activity activity, String title, CharSequence message, long timeMillis) {
        return new CountdownDialog(activity, title, message, timeMillis);
    }

    /**
     * Works like the six-argument builder below but also passes iconResId, which may be null, to
     * InfoDialog. A null buttonText selects the constructor without button text, and the click and
     * dismiss listeners are attached only when non-null.
     */
    public static InfoDialog createMessageDialog(Activity activity, String title, CharSequence message, String buttonText, View.OnClickListener listener,
            DialogInterface.OnDismissListener dismissListener, @Nullable Integer iconResId) {
        InfoDialog dialog;
        if (buttonText != null) {
            dialog = new InfoDialog(activity, title, message, buttonText, iconResId);
        } else {
            dialog = new InfoDialog(activity, title, message, iconResId);
        }
        if (listener != null) {
            dialog.setOkClickListener(listener);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    /**
     * Returns the dialog without showing it, so callers such as showCancelableMessage can adjust
     * it before show().
     */
    public static InfoDialog createMessageDialog(Activity activity, String title, CharSequence message, String buttonText, View.OnClickListener listener,
            DialogInterface.OnDismissListener dismissListener) {
        InfoDialog dialog;
        if (buttonText != null) {
            dialog = new InfoDialog(activity, title, message, buttonText);
        } else {
            dialog = new InfoDialog(activity, title, message);
        }
        if (listener != null) {
            dialog.setOkClickListener(listener);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    /**
     * Supplies a null title, and createTitledResourceDialog then adds a null message, before
     * createTitledCountDialog builds the LoadingDialog.
     */
    public static LoadingDialog createResourceDialog(Context context, int colorResId) {
        return createTitledResourceDialog(context, null, colorResId);
    }

    /**
     * Builds the ItemListDialog but does not show it; showActionItemsDialog calls show() on the
     * result. The cancel listener is attached only when non-null.
     */
    public static final ItemListDialog showActionDialog(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener,
            ActionItem... items) {
        ItemListDialog dialog = new ItemListDialog(context, title, message, items);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    public static LoadingDialog createTitledResourceDialog(Context context, String title, int colorResId) {
        return createTitledCountDialog(context, title, null, colorResId);
    }

    /**
     * colorResId tints the spinner only when greater than 0. For example,
     * createResourceDialog(ctx, 0) shows the spinner untinted.
     */
    public static LoadingDialog createTitledCountDialog(Context context, String title, String message, int colorResId) {
        LoadingDialog dialog = new LoadingDialog(context, title, message);
        if (colorResId > 0) {
            dialog.setSpinnerColor(colorResId);
        }
        return dialog;
    }

    /**
     * Uses the ConfirmDialog constructor without positive text; showConfirmDialog picks this
     * overload when positiveText is null.
     */
    private static ConfirmDialog createConfirmDialog(Activity activity, String title, String message, int iconResId) {
        return new ConfirmDialog(activity, title, message, iconResId);
    }

    private static ConfirmDialog createConfirmDialog(Activity activity, String title, String message, String positiveText, int iconResId) {
        return new ConfirmDialog(activity, title, message, positiveText, iconResId);
    }

    /**
     * value, min and max go to DatePickerDialog unchanged, with no range check here.
     */
    private static DatePickerDialog createPickerDialog(Activity activity, String title, int value, int min, int max, DateSelectListener listener) {
        return new DatePickerDialog(activity, title, value, min, max, listener);
    }

    private static final HavingFunDialog createHavingFunDialog(Activity activity) {
        return new HavingFunDialog(activity);
    }

    public static final CircularProgressDialog createTitledDialog(Context context, String title, String message) {
        return new CircularProgressDialog(context, title, message);
    }

    private static RateAppDialog createBasicDialog(Activity activity, String title, String message) {
        return new RateAppDialog(activity, title, message);
    }

    /**
     * Goes through showMessageDialog and showDismissableMessage with null button text and null
     * listeners, ending in the six-argument createMessageDialog.
     */
    public static void showMessage(Activity activity, String title, CharSequence message) {
        showMessageDialog(activity, title, message, null, null);
    }

    /**
     * The only show path that passes an icon. Null button text selects the InfoDialog constructor
     * without one.
     */
    public static void showMessageWithIcon(Activity activity, String title, CharSequence message, @Nullable Integer iconResId) {
        createMessageDialog(activity, title, message, null, null, null, iconResId).show();
    }

    public static void showMessageDialog(Activity activity, String title, CharSequence message, String buttonText, View.OnClickListener listener) {
        showDismissableMessage(activity, title, message, buttonText, listener, null);
    }

    /**
     * Uses the create method rather than showDismissableMessage so that setCancelable can be
     * applied before show().
     */
    public static void showCancelableMessage(Activity activity, String title, CharSequence message, String buttonText, View.OnClickListener listener,
            boolean cancelable) {
        InfoDialog dialog = createMessageDialog(activity, title, message, buttonText, listener, null);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showDismissableMessage(Activity activity, String title, CharSequence message, String buttonText, View.OnClickListener listener,
            DialogInterface.OnDismissListener dismissListener) {
        createMessageDialog(activity, title, message, buttonText, listener, dismissListener).show();
    }

    public static void showRewardDialog(Activity activity, String title, String message, String buttonText, long seconds, List<User.RewardAction> actions,
            User.RewardType type) {
        // Zero or negative seconds become 0 ms; otherwise, for example, 90 seconds becomes 90000
        // ms.
        createRewardDialog(activity, title, message, buttonText, seconds > 0L ? TimeUnit.SECONDS.toMillis(seconds) : 0L, actions, type).show();
    }

    public static void showTimedDialog(Activity activity, String title, CharSequence message, long seconds) {
        // Uses the same seconds-to-milliseconds rule as showRewardDialog.
        createTimerDialog(activity, title, message, seconds > 0L ? TimeUnit.SECONDS.toMillis(seconds) : 0L).show();
    }

    /**
     * Returns the shown dialog so that the caller can close it later, for example with
     * dismissSafely.
     */
    public static final LoadingDialog showResourceDialog(Context context, int colorResId) {
        LoadingDialog dialog = createResourceDialog(context, colorResId);
        dialog.show();
        return dialog;
    }

    public static final void showActionItemsDialog(Context context, String title, String message, ActionItem... items) {
        // The null fourth argument makes this call resolve to the overload that takes a cancel
        // listener. It therefore does not loop back into the four-argument showActionDialog that
        // delegates here.
        showActionDialog(context, title, message, null, items).show();
    }

    public static final void showActionDialog(Context context, String title, String message, ActionItem... items) {
        showActionItemsDialog(context, title, message, items);
    }

    public static void showTwoButtonDialog(Activity activity, String title, String message, String positiveText, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener) {
        // Supplies no dismiss listener, and the next showConfirmDialog then adds icon id -1.
        showConfirmDialog(activity, title, message, positiveText, positiveListener, negativeListener, null);
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String positiveText, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
        showConfirmDialog(activity, title, message, positiveText, -1, positiveListener, negativeListener, dismissListener);
    }

    /**
     * A null positiveText selects the ConfirmDialog constructor without it. The OK listener is set
     * even when null, while the negative and dismiss listeners are set only when given.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String positiveText, int iconResId, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
        ConfirmDialog dialog;
        if (positiveText != null) {
            dialog = createConfirmDialog(activity, title, message, positiveText, iconResId);
        } else {
            dialog = createConfirmDialog(activity, title, message, iconResId);
        }
        dialog.setOkClickListener(positiveListener);
        if (negativeListener != null) {
            dialog.setCancelClickListener(negativeListener);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
    }

    public static void showInvisibleModeOffDialog(Activity activity, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // Uses a fixed title, warning text and continue button from resources, with both listeners
        // supplied by the caller.
        showTwoButtonDialog(activity, activity.getString(R.string.edit_profile_dialog_invisible_mode_off_title),
                activity.getString(R.string.edit_profile_dialog_invisible_mode_off_warning),
                activity.getString(R.string.button_continue), positiveListener, negativeListener);
    }

    public static void showButtonDialog(Activity activity, String title, String message, String positiveText, View.OnClickListener positiveListener) {
        // Uses a caller-named positive button and no negative listener.
        showTwoButtonDialog(activity, title, message, positiveText, positiveListener, (View.OnClickListener) null);
    }

    public static void showTwoChoiceDialog(Activity activity, String title, String message, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener) {
        // Null positive text means the ConfirmDialog constructor without it supplies the label.
        showTwoButtonDialog(activity, title, message, null, positiveListener, negativeListener);
    }

    public static void showNoCancelDialog(Activity activity, String title, String message, View.OnClickListener positiveListener) {
        // Passes null positive text and no negative listener, so only the OK listener comes from
        // the caller.
        showTwoButtonDialog(activity, title, message, (String) null, positiveListener, (View.OnClickListener) null);
    }

    public static void showCancelableClickDialog(Activity activity, String title, String message, View.OnClickListener positiveListener) {
        // Identical to showNoCancelDialog; no cancelable flag is changed here.
        showNoCancelDialog(activity, title, message, positiveListener);
    }

    public static void showSingleButtonDialog(Activity activity, String title, String message, View.OnClickListener listener) {
        showClickDialog(activity, title, message, listener, (DialogInterface.OnCancelListener) null);
    }

    /**
     * The cancel listener is attached before show(), and only when it is non-null.
     */
    public static void showClickDialog(Activity activity, String title, String message, View.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        ConfirmDialog dialog = createSingleButtonDialog(activity, title, message, listener);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.show();
    }

    public static void showTitledDialog(Activity activity, String title, String message) {
        // Builds a RateAppDialog from the title and message.
        createBasicDialog(activity, title, message).show();
    }

    /**
     * Returned after show() so that the caller keeps a reference to the running deletion dialog.
     */
    public static final DeleteAccountDialog showDeleteAccountDialog(Activity activity) {
        DeleteAccountDialog dialog = new DeleteAccountDialog(activity);
        dialog.show();
        return dialog;
    }

    public static final void showNotificationDialog(Context context, String message) {
        showNotificationDialog(context, message, false);
    }

    public static final void showNotificationDialog(Context context, String message, boolean flag) {
        // Does nothing when context or message is null. flag is passed to ReportUserDialog
        // unchanged.
        if (context != null && message != null) {
            new ReportUserDialog(context, message, flag).show();
        }
    }

    public static void showHavingFunDialog(Activity activity) {
        createHavingFunDialog(activity).show();
    }

    public static void showDatePickerDialog(Activity activity, String title, int value, int min, int max, DateSelectListener listener) {
        createPickerDialog(activity, title, value, min, max, listener).show();
    }

    public static void showDefaultErrorToast(Context context) {
        // context is used here before showCenteredToast's null check, so it must not be null.
        showCenteredToast(context, context.getString(R.string.error_default_msg));
    }

    public static void showCenteredToast(Context context, String message) {
        showCenteredToastWithDuration(context, message, false);
    }

    public static void showCenteredToastWithDuration(Context context, String message, boolean shortDuration) {
        // Shows nothing when context is null or StringUtils.isEmpty reports the message as empty.
        // The gravity is fixed here, unlike showToast, where the caller passes it.
        if (context != null && !StringUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(context, message, shortDuration ? 0 : 1);
            toast.setGravity(49, 0, 0);
            toast.show();
        }
    }

    public static void showToastWithDuration(Context context, String message, boolean shortDuration) {
        // Behaves exactly like showCenteredToastWithDuration, including the empty-message check.
        showCenteredToastWithDuration(context, message, shortDuration);
    }

    public static void showToast(Context context, Spanned message, int gravity, boolean shortDuration) {
        // Takes styled text and a gravity chosen by the caller; only context is checked, not the
        // message.
        if (context != null) {
            Toast toast = Toast.makeText(context, message, shortDuration ? 0 : 1);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    /**
     * Ignores a null or hidden dialog and swallows any IllegalArgumentException thrown by
     * dismiss().
     */
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {}
    }

    public static void showLocationPermissionDenied(Activity activity) {
        // Goes through showMessage, so no button text or listener is passed.
        showMessage(activity, activity.getString(R.string.location_permission_denied_title),
                (CharSequence) activity.getString(R.string.location_permission_denied_description));
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText, String negativeText,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Uses the platform AlertDialog.Builder instead of the app's dialog classes;
        // Builder.show() creates and displays the dialog in one call.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.show();
    }

    /**
     * A button listener for confirmations that need no view: the click runs onButtonClick.
     */
    public abstract static class QuestionAlertDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onButtonClick();
        }

        public abstract void onButtonClick();
    }
}
