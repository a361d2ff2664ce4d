package com.velrevio.giphy;

/**
 * String resource ids for the default error and empty texts of the gif list.
 */
public final class GiphyStrings {

    public static final int gifs_list_empty = R.string.gifs_list_empty;
    public static final int gifs_list_error = R.string.gifs_list_error;

}
