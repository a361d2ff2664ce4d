/*
 * Empty marker class; its type is the only information it carries.
 */
package com.velrevio.velrevio.events.payloads;

public class IdlePayload {
}
