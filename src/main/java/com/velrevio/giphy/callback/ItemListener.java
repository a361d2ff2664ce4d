/*
 * Callback through which the info for one loaded GIF reaches a listener.
 */
package com.velrevio.giphy.callback;

import com.velrevio.giphy.model.GifInfo;

public interface ItemListener {
    void onGifLoaded(GifInfo gif);
}
