/*
 * Forwards each checked change of the invisible-mode switch to the fragment, which decides whether
 * a warning or waiting-time dialog is needed.
 */
package com.velrevio.velrevio.settings;

import android.widget.CompoundButton;

class InvisibleModeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final EditProfileFragment fragment;

    InvisibleModeSwitchListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.onInvisibleModeChanged(isChecked);
    }
}
