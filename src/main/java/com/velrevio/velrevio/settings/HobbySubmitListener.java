/*
 * Adds the submitted hobby through the fragment, which ignores blank text or a 7th entry. It then
 * hides the input once six hobbies are reached.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.views.submitcounteredittext.OnSubmitClickListener;

class HobbySubmitListener implements OnSubmitClickListener {

    final EditProfileFragment fragment;

    HobbySubmitListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubmit(String hobby) {
        fragment.addHobby(hobby);
        fragment.updateAddHobbyVisibility();
    }
}
