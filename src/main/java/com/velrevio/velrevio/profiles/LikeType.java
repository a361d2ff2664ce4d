/*
 * Chooses whether a LikeRequest sends a like or a no-like rating.
 */
package com.velrevio.velrevio.profiles;

public enum LikeType {

    LIKE (),
    NO_LIKE ();
}
