/*
 * Empty payload class; subscribers match on its type and read nothing.
 */
package com.velrevio.velrevio.events.payloads;

public class EmptyPayload {
}
