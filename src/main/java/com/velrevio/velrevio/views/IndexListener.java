/*
 * Callback interface that reports the index chosen by a selection.
 */
package com.velrevio.velrevio.views;

public interface IndexListener {
    void onIndexSelected(int index);
}
