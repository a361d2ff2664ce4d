/*
 * Marker with no fields; only its type is meaningful to subscribers.
 */
package com.velrevio.velrevio.events.payloads;

public class EmptyNotice {
}
