/*
 * Shows the add-hobby submit control only while the typed text is at least three characters, e.g.
 * hidden at length 2 and shown at 3.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.views.submitcounteredittext.OnTextChangedListener;

class HobbyTextChangedListener implements OnTextChangedListener {

    final EditProfileFragment fragment;

    HobbyTextChangedListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(int hobbyTextLength) {
        fragment.addHobbyEditText.setSubmitVisibility(fragment.isHobbyTextLongEnough(hobbyTextLength));
    }
}
