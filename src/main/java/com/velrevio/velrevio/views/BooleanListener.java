/*
 * Callback interface that delivers a single boolean flag whenever it changes.
 */
package com.velrevio.velrevio.views;

public interface BooleanListener {
    void onFlagChanged(boolean flag);
}
