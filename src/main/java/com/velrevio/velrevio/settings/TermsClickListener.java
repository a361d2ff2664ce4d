/*
 * Opens an information dialog with the terms-of-use title and message, using the left-aligned info
 * layout, when the terms row is tapped. Nothing on the profile changes and no save is triggered.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.dialogs.Dialogs;

class TermsClickListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    TermsClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Dialogs.showMessageWithIcon(
                fragment.getActivity(),
                fragment.getString(R.string.edit_profile_dialog_terms_of_use_title),
                fragment.getString(R.string.edit_profile_dialog_terms_of_use_message),
                R.layout.dialog_info_left_aligned
        );
    }
}
