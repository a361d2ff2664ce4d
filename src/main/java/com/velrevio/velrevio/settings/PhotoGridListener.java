/*
 * Handles callbacks from the editable photo grid. Adding a photo leaves for the upload activity,
 * and removing one asks for confirmation before DeletePhotoListener deletes it. Moving a photo
 * shows progress and sends the new orientation to the API. Results come back to
 * EditProfileFragment as MediaEvents or errors.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.swipecards.grid.GridListener;
import com.velrevio.velrevio.ui.NavigationUtils;

class PhotoGridListener implements GridListener {

    final EditProfileFragment fragment;

    PhotoGridListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddClicked() {
        // This screen's activity is finished, so typed text is stashed for loadUser to restore
        // when the screen is rebuilt.
        fragment.saveTextFields();
        NavigationUtils.startActivityAndFinish(fragment.getActivity(), UploadProfileImageActivity.class, false);
    }

    @Override
    public void onMediaRemoved(Media media) {
        // A null media opens no dialog.
        if (media != null) {
            Dialogs.showNoCancelDialog(fragment.getActivity(), fragment.getString(R.string.edit_profile_dialog_delete_photo_title), fragment.getString(R.string.edit_profile_dialog_delete_photo_message), new DeletePhotoListener(this, media));
        }
    }

    @Override
    public void onMediaMoved(Media media, int index, String orientation) {
        fragment.showProgress();
        ApiManager.moveMedia2(media, orientation);
    }
}
