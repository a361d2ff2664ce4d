/*
 * Fieldless marker type; the class itself is the whole message carried.
 */
package com.velrevio.velrevio.events.payloads;

public class EmptyMarker {
}
