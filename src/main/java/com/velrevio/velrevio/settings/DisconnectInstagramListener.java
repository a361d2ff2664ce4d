/*
 * Confirm action of the disconnect-Instagram dialog; the fragment tracks the event, shows progress
 * and requests the unbind.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

class DisconnectInstagramListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    DisconnectInstagramListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onInstagramDisconnected();
    }
}
