/*
 * Cancel action of the invisible-mode warning dialog: it only turns the switch back off, so
 * nothing is saved and the user's mode stays unchanged.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

class CancelInvisibleModeListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    CancelInvisibleModeListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.invisibleModeSwitch.setChecked(false);
    }
}
