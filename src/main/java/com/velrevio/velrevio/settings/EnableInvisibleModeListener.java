/*
 * Dialog action that turns the invisible-mode switch back on. Since dating mode is already off,
 * onInvisibleModeChanged opens no further dialog.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

class EnableInvisibleModeListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    EnableInvisibleModeListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.invisibleModeSwitch.setChecked(true);
    }
}
