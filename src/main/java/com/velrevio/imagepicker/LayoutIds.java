package com.velrevio.imagepicker;

/**
 * Layout resource ids of the picker's album and media grid cells.
 */
public final class LayoutIds {

    public static final int v_albums_item = R.layout.v_albums_item;
    public static final int v_medias_item = R.layout.v_medias_item;

}
