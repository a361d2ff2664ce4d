/*
 * After a tag is removed from the hobby group, this refreshes the fragment's hobby list, counter
 * and changed flag. It then re-checks whether the add field should show.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.tags.OnTagDeletedListener;
import com.velrevio.velrevio.tags.Tag;

class HobbyDeletedListener implements OnTagDeletedListener {

    final EditProfileFragment fragment;

    HobbyDeletedListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTagDeleted(Tag tag) {
        fragment.onHobbyDeleted();
        fragment.updateAddHobbyVisibility();
    }
}
