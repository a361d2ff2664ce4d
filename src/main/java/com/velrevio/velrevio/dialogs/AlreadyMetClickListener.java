/*
 * Tap handler for the already-met reason, which is listed only in dating mode. It passes
 * ALREADY_MET to DeleteAccountDialog.selectReason, which stores it and calls switchToReason.
 */
package com.velrevio.velrevio.dialogs;

import android.view.View;

import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;

class AlreadyMetClickListener implements View.OnClickListener {
    final DeleteAccountDialog dialog;

    AlreadyMetClickListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectReason(Reason.ALREADY_MET);
    }
}
