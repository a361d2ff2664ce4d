/*
 * Fieldless marker type; subscribers match on its class and read nothing.
 */
package com.velrevio.velrevio.events.payloads;

public class NoopPayload {
}
