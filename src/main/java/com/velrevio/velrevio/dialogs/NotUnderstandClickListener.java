/*
 * Tap handler for the not-understand reason, the first item in the list. It passes NOT_UNDERSTAND
 * to DeleteAccountDialog.selectReason, which stores it for onSubmit.
 */
package com.velrevio.velrevio.dialogs;

import android.view.View;

import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;

class NotUnderstandClickListener implements View.OnClickListener {
    final DeleteAccountDialog dialog;

    NotUnderstandClickListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectReason(Reason.NOT_UNDERSTAND);
    }
}
