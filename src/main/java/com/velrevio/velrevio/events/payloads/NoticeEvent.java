/*
 * Empty marker class; only its type carries meaning to subscribers.
 */
package com.velrevio.velrevio.events.payloads;

public class NoticeEvent {
}
