/*
 * Dialog actions: blocking, dismiss, and the delayed dismiss constant DIMISS_DELAYED.
 */
package com.velrevio.velrevio.events.payloads;

public enum DialogAction {
    BLOCKING, DISMISS, DIMISS_DELAYED
}
