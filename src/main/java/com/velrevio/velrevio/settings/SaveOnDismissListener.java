/*
 * Action of the invisible-mode-off dialog that saves at once, writing the unchecked switch as
 * dating mode on.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

class SaveOnDismissListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    SaveOnDismissListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveChanges();
    }
}
