/*
 * Fieldless marker type; its class is the whole message to subscribers.
 */
package com.velrevio.velrevio.events.payloads;

public class PlaceholderEvent {
}
