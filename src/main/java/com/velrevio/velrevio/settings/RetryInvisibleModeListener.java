/*
 * Continue action of the invisible-mode warning. It saves at once, so the checked switch is
 * written as dating mode off together with any other edits.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

class RetryInvisibleModeListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    RetryInvisibleModeListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveChanges();
    }
}
