/*
 * Kinds of chat request: a share or a date request.
 */
package com.velrevio.velrevio.events.payloads;

public enum RequestKind {
    SHARE, DATE_REQUEST
}
