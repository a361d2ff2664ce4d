/*
 * Empty marker class; subscribers respond to its type, not its contents.
 */
package com.velrevio.velrevio.events.payloads;

public class DonePayload {
}
