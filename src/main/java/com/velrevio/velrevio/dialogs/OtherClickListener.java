/*
 * Tap handler for the other reason, which is always the last item. It passes OTHER to
 * DeleteAccountDialog.selectReason, which stores it and calls switchToReason.
 */
package com.velrevio.velrevio.dialogs;

import android.view.View;

import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;

class OtherClickListener implements View.OnClickListener {
    final DeleteAccountDialog dialog;

    OtherClickListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectReason(Reason.OTHER);
    }
}
