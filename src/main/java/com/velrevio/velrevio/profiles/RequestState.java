/*
 * Lifecycle of a LikeRequest: idle, waiting for a scheduled retry, or sending.
 */
package com.velrevio.velrevio.profiles;

enum RequestState {
    IDLE (),
    WAITING (),
    SENDING ();
}
