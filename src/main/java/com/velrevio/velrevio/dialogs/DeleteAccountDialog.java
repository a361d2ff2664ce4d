/*
 * Two-step account deletion form. The first step lists reasons as action items, and tapping one
 * stores it in selectedReason, switches the subtitle to the second-step text and calls
 * switchToReason. Submitting records USER_DELETE_ACCEPTED and sends the stored reason and the
 * typed text through ApiManager.deleteAccount. A DELETE_USER error event closes the dialog and
 * shows the error alert on the activity. Any cancel, including the one inside finish, records
 * USER_DELETE_CANCELLED.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DeleteAccountDialog extends FormDialog {
    /**
     * Kept for onApiError, which shows the error alert on this activity after the dialog has
     * closed.
     */
    private Activity activity;
    /**
     * Stays null until a reason item is tapped, and onSubmit passes it on unchanged.
     */
    private Reason selectedReason;

    public DeleteAccountDialog(Activity activity) {
        super(activity, activity.getString(R.string.settings_app_settings_unsubscribe_title), activity.getString(R.string.settings_app_settings_unsubscribe_subtitle_first_step));
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so that it runs on every cancel, including the cancel() that finish issues.
        setOnCancelListener(new DeleteAccountDialog.CancelListener(this));
    }

    @Override
    protected int getOkTextId() {
        return R.string.button_delete;
    }

    @Override
    protected List<com.velrevio.velrevio.profiles.ActionItem> getItems() {
        // The order is not understand, then app problems, then either bad users and already met
        // (dating mode) or no friends (otherwise), with other always last. That gives five items
        // in dating mode and four without it.
        List<com.velrevio.velrevio.profiles.ActionItem> items = new ArrayList<>();
        Context ctx = getContext();
        items.add(new com.velrevio.velrevio.profiles.ActionItem(ctx.getString(R.string.settings_app_settings_unsubscribe_reason_not_understand), R.drawable.ic_delete_user_not_understand, new NotUnderstandClickListener(this)));
        items.add(new com.velrevio.velrevio.profiles.ActionItem(ctx.getString(R.string.settings_app_settings_unsubscribe_reason_app_problems), R.drawable.ic_delete_user_app_problems, new AppProblemsClickListener(this)));
        if (SessionManager.getInstance().isDatingModeEnabled()) {
            items.add(new com.velrevio.velrevio.profiles.ActionItem(ctx.getString(R.string.settings_app_settings_unsubscribe_reason_bad_users), R.drawable.ic_delete_user_bad_users, new BadUsersClickListener(this)));
            items.add(new com.velrevio.velrevio.profiles.ActionItem(ctx.getString(R.string.settings_app_settings_unsubscribe_reason_already_met), R.drawable.ic_delete_user_already_met, new AlreadyMetClickListener(this)));
        } else
            items.add(new com.velrevio.velrevio.profiles.ActionItem(StringUtils.getGenderedString("settings_app_settings_unsubscribe_reason_no_friends"), R.drawable.ic_delete_user_no_friends, new NoFriendsClickListener(this)));

        items.add(new com.velrevio.velrevio.profiles.ActionItem(ctx.getString(R.string.settings_app_settings_unsubscribe_reason_other), R.drawable.ic_delete_user_other, new OtherClickListener(this)));
        return items;
    }

    @Override
    protected int getDefaultMessageId() {
        return 0;
    }

    @Override
    protected int getDoneMessageId() {
        return 0;
    }

    @Override
    protected boolean isDoneState() {
        // REASON counts as a done state here, alongside DONE.
        return state == DialogState.DONE || state == DialogState.REASON;
    }

    @Override
    protected int getHintId() {
        return R.string.settings_app_settings_reason_placeholder;
    }

    void selectReason(Reason reason) {
        selectedReason = reason;
        // messageView may still be null here, but the reason is stored and switchToReason runs
        // either way.
        if (messageView != null)
            messageView.setText(R.string.settings_app_settings_unsubscribe_subtitle_second_step);

        switchToReason();
    }

    @Override
    protected void onSubmit(String reason) {
        Analytics.trackEvent(AnalyticsEvent.USER_DELETE_ACCEPTED);
        // reason is the typed text, while selectedReason is the enum from the tapped item.
        ApiManager.deleteAccount(selectedReason, reason);
    }

    @Override
    protected void finish(boolean finishActivity) {
        super.finish(finishActivity);
        // cancel() runs the CancelListener, so every finish also records USER_DELETE_CANCELLED.
        cancel();
    }

    @Subscribe
    public void onApiError(ErrorResponse response) {
        RequestType requestType = response.getRequestType();
        // Only DELETE_USER errors are handled, and other request types pass through the switch
        // with no effect.
        switch (requestType) {
            case DELETE_USER: {
                // false leaves the activity open, and the activity then hosts the alert.
                finish(false);
                response.showAlert(activity);
                break;
            }
        }
    }

    static class CancelListener implements DialogInterface.OnCancelListener {
        final DeleteAccountDialog dialog;

        CancelListener(DeleteAccountDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Analytics.trackEvent(AnalyticsEvent.USER_DELETE_CANCELLED);
        }
    }
}
