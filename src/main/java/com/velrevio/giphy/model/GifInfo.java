/*
 * Minimal view of a GIF: its identifier and its pixel dimensions.
 */
package com.velrevio.giphy.model;

public interface GifInfo {
    String getId();

    int getWidth();

    int getHeight();
}
