package com.velrevio.imagepicker;

/**
 * String resource ids of the picker: an album's media count and the name of the all-images album.
 */
public final class StringIds {

    public static final int picker_album_num_medias = R.string.picker_album_num_medias;
    public static final int picker_all_images_album_name = R.string.picker_all_images_album_name;

}
