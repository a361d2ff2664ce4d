/*
 * Picks an image through the base upload screen and uploads it with a ChatImageUploadTask, under a
 * group-image title with no extra action items; each new pick cancels the previous task.
 */
package com.velrevio.velrevio.activities;

import android.net.Uri;
import android.os.Bundle;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseUploadContentActivity;
import com.velrevio.velrevio.profiles.ActionItem;
import com.velrevio.velrevio.upload.ChatImageUploadTask;

public class UploadGroupImageActivity extends BaseUploadContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already has the title and the empty action
        // list during its own onCreate.
        setUploadParams(getString(R.string.change_group_image_title), new ActionItem[0]);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleContentUri(Uri contentUri) {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        uploadTask = new ChatImageUploadTask(this, contentUri);
        uploadTask.execute();
    }
}
