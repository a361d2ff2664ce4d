/*
 * Marker event with no fields; only its type carries meaning for subscribers.
 */
package com.velrevio.velrevio.events.payloads;

public class BlankPayload {
}
