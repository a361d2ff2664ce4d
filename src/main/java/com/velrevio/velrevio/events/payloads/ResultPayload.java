/*
 * Reports success or failure with a message and an optional ResultReason.
 */
package com.velrevio.velrevio.events.payloads;

public class ResultPayload {
    private boolean success;
    private String message;

    private ResultReason reason;

    /**
     * This form leaves reason null, so callers must null-check getReason before switching on it,
     * since a switch on a null enum throws.
     */
    public ResultPayload(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public ResultPayload(boolean success, ResultReason reason, String message) {
        this.success = success;
        this.message = message;
        this.reason = reason;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ResultReason getReason() {
        return reason;
    }
}
