/*
 * String keys for the extras Bundle that PickerLauncher fills for the picker screens, plus the
 * request code they are started with.
 */
package com.velrevio.imagepicker;

public final class PickerConstants {

    public static final String EXTRA_IN_ANIMATION  = "in_transition";
    public static final String EXTRA_OUT_ANIMATION = "out_transition";

    public static final String EXTRA_ALBUMS_TITLE   = "albums_title";
    public static final String EXTRA_ALBUMS_COLUMNS = "albums_columns";
    public static final String EXTRA_MEDIAS_COLUMNS = "medias_columns";

    public static final String EXTRA_BUTTON_SENT_TEXT  = "button_sent_text";
    public static final String EXTRA_BUTTON_BACK_TEXT  = "button_back_text";
    public static final String EXTRA_TOOLBAR_COLOR     = "toolbar_color";
    public static final String EXTRA_STATUS_COLOR      = "status_color";
    /**
     * Keys are matched by their string text, not by the constant name, so the text is what sender
     * and receiver must share.
     */
    public static final String EXTRA_OPEN_CROP_VIEWER  = "is_crop_enabled";
    public static final String EXTRA_CROP_IMAGE_PATH   = "crop_image_path";
    public static final String EXTRA_CROP_FRAME_COLOR  = "crop_frame_color";
    public static final String EXTRA_CROP_SQUARE       = "is_crop_square";

    /**
     * PickerLauncher starts both the albums screen and the crop viewer with this same code, so the
     * code alone does not tell which screen returned.
     */
    public static final int REQUEST_IMAGE        = 201;

}
