/*
 * Settings for showing a snackbar: whether it can be dismissed, plus an optional action label and
 * click listener; all three fields are final, so a config never changes after construction.
 */
package com.velrevio.velrevio.events.payloads;

import android.view.View;

public class SnackbarConfig {
    private final boolean dismissable;
    private final String actionLabel;
    private final View.OnClickListener onAction;

    /**
     * Delegates with a null action label and a null listener.
     */
    public SnackbarConfig(boolean dismissable) {
        this(dismissable, null, null);
    }

    public SnackbarConfig(boolean dismissable, String actionLabel, View.OnClickListener onAction) {
        this.dismissable = dismissable;
        this.actionLabel = actionLabel;
        this.onAction = onAction;
    }


    public boolean isDismissable() {
        return dismissable;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public View.OnClickListener getOnAction() {
        return onAction;
    }
}
