/*
 * Fieldless marker type; subscribers react to its class, not to data.
 */
package com.velrevio.velrevio.events.payloads;

public class ResetPayload {
}
