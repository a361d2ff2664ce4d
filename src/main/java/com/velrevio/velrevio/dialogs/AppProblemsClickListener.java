/*
 * Tap handler for the app-problems reason item. It passes APP_PROBLEMS to
 * DeleteAccountDialog.selectReason, which stores it, changes the subtitle and calls
 * switchToReason.
 */
package com.velrevio.velrevio.dialogs;

import android.view.View;

import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;

class AppProblemsClickListener implements View.OnClickListener {
    final DeleteAccountDialog dialog;

    AppProblemsClickListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectReason(Reason.APP_PROBLEMS);
    }
}
