/*
 * Callback through which a single boolean state change is reported to a listener.
 */
package com.velrevio.velrevio.engines;

public interface StateListener {
    void onValueChanged(boolean value);
}
