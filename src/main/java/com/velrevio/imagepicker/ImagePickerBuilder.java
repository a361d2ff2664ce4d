/*
 * Collects the options for one picker launch through setters that each store one value and return
 * the builder, so calls can be chained. The package-private fields are read by PickerLauncher,
 * which receives this builder from start(). Options that have no setter keep the defaults set on
 * their fields.
 */
package com.velrevio.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Options of one picker launch. start() hands them to PickerLauncher, which opens the picker for
 * PickerConstants.REQUEST_IMAGE on the given activity. A bitmap set here goes straight to the crop
 * step.
 */
public class ImagePickerBuilder {

    private Context context;
    private Activity activity;

    /**
     * Grid column counts default to 2 for albums and 3 for images.
     */
    int albumsColumns = 2;
    int mediasColumns = 3;
    String albumsTitle;
    String buttonBackText;
    String buttonSentText;
    boolean cropEnabled;
    int cropFrameColor;
    Bitmap cropImage;
    /**
     * Square cropping is on unless a caller changes it; ints left unset, such as the colours and
     * animations, are 0.
     */
    boolean cropSquare = true;
    int inTransition;
    int outTransition;
    int statusColor;
    int toolbarColor;
    boolean multipleSelectionAllowed;

    public ImagePickerBuilder(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public ImagePickerBuilder setToolbarColor(int color) {
        this.toolbarColor = color;
        return this;
    }

    public ImagePickerBuilder setStatusBarColor(int color) {
        this.statusColor = color;
        return this;
    }

    /**
     * Takes an anim resource id.
     */
    public ImagePickerBuilder setEnterAnimation(int animResId) {
        this.inTransition = animResId;
        return this;
    }

    public ImagePickerBuilder setExitAnimation(int animResId) {
        this.outTransition = animResId;
        return this;
    }

    public ImagePickerBuilder setMultipleSelectionAllowed(boolean allowed) {
        this.multipleSelectionAllowed = allowed;
        return this;
    }

    public ImagePickerBuilder setCropAllowed(boolean allowed) {
        this.cropEnabled = allowed;
        return this;
    }

    /**
     * A non-null bitmap skips album browsing and opens the crop step directly.
     */
    public ImagePickerBuilder setBitmap(Bitmap bitmap) {
        this.cropImage = bitmap;
        return this;
    }

    /**
     * The launcher is not kept; it receives this builder with whatever options are set at this
     * moment.
     */
    public void start() {
        new PickerLauncher(context, activity, this);
    }
}
