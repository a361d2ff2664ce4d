/*
 * Two app running states: in the background or in the foreground.
 */
package com.velrevio.velrevio.events.payloads;

public enum AppState {
    BACKGROUND, FOREGROUND
}
