package com.velrevio.imagepicker;

/**
 * Drawable resource ids shown while a picker image loads or when it fails.
 */
public final class DrawableIds {

    public static final int picker_error = R.drawable.picker_error;
    public static final int picker_loading = R.drawable.picker_loading;

}
