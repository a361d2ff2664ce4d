package com.velrevio.velrevio.events.payloads;

/**
 * Defines the two kinds of authentication.
 */
public enum AuthSource {
    /**
     * Adding a constant widens what AuthSourceEvent subscribers must handle.
     */
    FB, SESSION
}
