/*
 * Reasons a ResultPayload can give, such as DEMO or ALREADY_RATED.
 */
package com.velrevio.velrevio.events.payloads;

public enum ResultReason {
    DEMO, DISCOVERY_LIMIT_EXCEEDED, INSUFFICIENT_GESTURE, FIRST_SWIPE_TUTORIAL, ALREADY_RATED
}
