/*
 * Handles the button on the incomplete-profile dialog. It clears the owner's shown flag so the
 * dialog can appear again, then opens SettingsActivity on EditProfileFragment.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.view.View;

import com.velrevio.velrevio.settings.EditProfileFragment;
import com.velrevio.velrevio.settings.SettingsActivity;
import com.velrevio.velrevio.ui.NavigationUtils;

class IncompleteDialogListener implements View.OnClickListener {

    final DiscoveryFullFragment owner;

    IncompleteDialogListener(DiscoveryFullFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.incompleteDialogShown = false;
        NavigationUtils.startActivityWithFragmentName(owner.getActivity(), SettingsActivity.class, EditProfileFragment.class.getName());
    }
}
