/*
 * Fieldless marker type whose class is the whole message to subscribers.
 */
package com.velrevio.velrevio.events.payloads;

public class ClearedPayload {
}
