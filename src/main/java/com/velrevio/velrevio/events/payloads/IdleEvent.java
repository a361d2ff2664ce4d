/*
 * Fieldless marker type; subscribers react to its class alone, not data.
 */
package com.velrevio.velrevio.events.payloads;

public class IdleEvent {
}
