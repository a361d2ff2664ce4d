/*
 * Names the connection stages ChatService moves through, from IDLE up to SESSION_READY.
 */
package com.velrevio.velrevio.chatengine;

public enum ChatConnectionState {
    IDLE, CONNECTING, CONNECTED, AUTHENTICATED, SESSION_READY
}
