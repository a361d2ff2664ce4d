/*
 * Lets the user pick profile photos from Facebook or the gallery, and uploads each Uri it receives
 * with a ProfilePhotoUploadTask.
 */
package com.velrevio.velrevio.settings;

import android.net.Uri;
import android.os.Bundle;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseUploadContentActivity;
import com.velrevio.velrevio.upload.ProfilePhotoUploadTask;

public class UploadProfileImageActivity extends BaseUploadContentActivity {
    @Override
    protected boolean isMultipleSelectionAllowed() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Upload parameters are set before super.onCreate runs.
        setUploadParams(getString(R.string.edit_profile_upload_image), createFacebookOption(), createGalleryOption());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleContentUri(Uri uri) {
        // Any earlier task is cancelled with true, so uploadTask only ever holds the task for the
        // latest Uri.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        uploadTask = new ProfilePhotoUploadTask(this, uri);
        uploadTask.execute();
    }
}
