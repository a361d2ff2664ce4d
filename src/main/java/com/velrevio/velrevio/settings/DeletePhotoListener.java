/*
 * Confirm action of the delete-photo dialog. It shows progress and asks the API to delete the
 * chosen media; the result returns to the fragment as a MediaEvent or an error.
 */
package com.velrevio.velrevio.settings;

import android.view.View;

import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.models.Media;

class DeletePhotoListener implements View.OnClickListener {

    final PhotoGridListener owner;
    final Media media;

    DeletePhotoListener(PhotoGridListener owner, Media media) {
        this.owner = owner;
        this.media = media;
    }

    @Override
    public void onClick(View v) {
        // Typed text is stashed first, so loadUser can restore unsaved edits when it runs again.
        owner.fragment.saveTextFields();
        owner.fragment.showProgress();
        ApiManager.deleteMedia2(media);
    }
}
