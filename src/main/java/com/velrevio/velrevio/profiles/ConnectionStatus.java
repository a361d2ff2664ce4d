/*
 * Records whether the network was up when a request began waiting to retry.
 */
package com.velrevio.velrevio.profiles;

enum ConnectionStatus {

    UNKNOWN (),
    LACK_OF_CONNECTION ();
}
