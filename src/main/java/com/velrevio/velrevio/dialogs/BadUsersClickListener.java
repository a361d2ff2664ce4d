/*
 * Tap handler for the bad-users reason, which is listed only in dating mode. It passes BAD_USERS
 * to DeleteAccountDialog.selectReason, which stores it for onSubmit.
 */
package com.velrevio.velrevio.dialogs;

import android.view.View;

import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;

class BadUsersClickListener implements View.OnClickListener {
    final DeleteAccountDialog dialog;

    BadUsersClickListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectReason(Reason.BAD_USERS);
    }
}
