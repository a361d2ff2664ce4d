/*
 * Fieldless marker type; subscribers react to its class alone, not to data.
 */
package com.velrevio.velrevio.events.payloads;

public class ClearPayload {
}
