/*
 * Turns an ImagePickerBuilder's options into an extras Bundle and starts the picker with
 * REQUEST_IMAGE, either at the albums screen or directly at the crop viewer. The launch happens
 * inside the constructor, so creating an instance is the launch, and the package-private
 * constructor always opens the albums screen. The context is kept in a static field shared by the
 * whole process.
 */
package com.velrevio.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.velrevio.imagepicker.activities.PickerAlbumsActivity;
import com.velrevio.imagepicker.activities.PickerImageCropViewer;
import com.velrevio.imagepicker.util.ActivityLauncher;
import com.velrevio.imagepicker.util.BitmapFileUtil;

import java.io.File;

import static com.velrevio.imagepicker.PickerConstants.*;

/**
 * Image picker/cropper activity launcher
 */
public class PickerLauncher {

    public static String tag;
    /**
     * Overwritten by every new launcher, so it holds the context from the most recent launch.
     */
    public static Context appContext;

    private ImagePickerBuilder options;

    PickerLauncher(Context ctx, Activity act, ImagePickerBuilder options) {
        this(ctx, act, options, false);
    }

    private PickerLauncher(Context ctx, Activity act, ImagePickerBuilder options, boolean justCrop) {
        appContext = ctx;
        this.options = options;
        if (justCrop) {
            launchCropViewer(act);
        }
        else {
            launchAlbums(act);
        }
    }

    private void launchAlbums(Activity act) {
        // The in transition goes both to the launcher call and into the Bundle, while the out
        // transition travels only in the Bundle.
        ActivityLauncher.startActivityWithExtras(act, PickerAlbumsActivity.class, options.inTransition, buildBundle(), REQUEST_IMAGE);
    }

    private void launchCropViewer(Activity act) {
        ActivityLauncher.startActivityWithExtras(act, PickerImageCropViewer.class, options.inTransition, buildBundle(), REQUEST_IMAGE);
    }

    private Bundle buildBundle() {
        Bundle b = new Bundle();

        // Numeric options and the square-crop flag are always written, even when they are zero or
        // false.
        b.putInt(EXTRA_OUT_ANIMATION, options.outTransition);
        b.putInt(EXTRA_IN_ANIMATION, options.inTransition);
        b.putInt(EXTRA_ALBUMS_COLUMNS, options.albumsColumns);
        b.putInt(EXTRA_MEDIAS_COLUMNS, options.mediasColumns);
        b.putBoolean(EXTRA_CROP_SQUARE, options.cropSquare);

        // A zero color or a null text is left out, so the receiving screen finds the key missing
        // rather than holding 0 or null.
        if (options.toolbarColor != 0) b.putInt(EXTRA_TOOLBAR_COLOR, options.toolbarColor);
        if (options.statusColor != 0) b.putInt(EXTRA_STATUS_COLOR, options.statusColor);

        if (options.albumsTitle != null) b.putString(EXTRA_ALBUMS_TITLE, options.albumsTitle);
        if (options.buttonBackText != null) b.putString(EXTRA_BUTTON_BACK_TEXT, options.buttonBackText);
        if (options.buttonSentText != null) b.putString(EXTRA_BUTTON_SENT_TEXT, options.buttonSentText);

        if (options.cropEnabled) b.putBoolean(EXTRA_OPEN_CROP_VIEWER, true);

        // The bitmap is written to a temporary file and only its path is sent. If saving returns
        // null, the Bundle has no crop image path.
        if (options.cropImage != null) {
            File file = BitmapFileUtil.saveToTempFile(options.cropImage);
            if (file != null) {
                Uri fileUri = Uri.fromFile(file);
                if (fileUri != null) {
                    b.putString(EXTRA_CROP_IMAGE_PATH, fileUri.getPath());
                }
            }
        }
        if (options.cropFrameColor != 0) b.putInt(EXTRA_CROP_FRAME_COLOR, options.cropFrameColor);

        return b;
    }
}
