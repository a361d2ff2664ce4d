/*
 * Tap handler for the no-friends reason, which is listed only outside dating mode. It passes
 * NO_FRIENDS to DeleteAccountDialog.selectReason, which stores it for onSubmit.
 */
package com.velrevio.velrevio.dialogs;

import android.view.View;

import com.velrevio.velrevio.apimanager.requestsmodels.DeleteAccountRequest.Reason;

class NoFriendsClickListener implements View.OnClickListener {
    final DeleteAccountDialog dialog;

    NoFriendsClickListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectReason(Reason.NO_FRIENDS);
    }
}
