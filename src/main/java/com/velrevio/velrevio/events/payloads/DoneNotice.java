/*
 * Fieldless marker type; its class alone is the signal to subscribers.
 */
package com.velrevio.velrevio.events.payloads;

public class DoneNotice {
}
