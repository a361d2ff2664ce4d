/*
 * Routes taps on the Instagram row to the fragment, which connects an unlinked account or asks
 * before disconnecting a linked one.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

class InstagramClickListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    InstagramClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onInstagramClicked();
    }
}
