package com.velrevio.giphy;

/**
 * Drawable resource ids used by the gif list.
 */
public final class GiphyDrawables {

    public static final int ic_gif_placeholder_small = R.drawable.ic_gif_placeholder_small;

}
