/*
 * Wraps a permission request's code, requested permissions and grant results into one payload for
 * the bus; the arrays are stored as passed, and only the request code can be read back.
 */
package com.velrevio.velrevio.events.payloads;

/**
 * Forwards a permission request result over the bus.
 */
public class PermissionResultEvent {
    private int requestCode;
    private String[] permissions;
    private int[] grantResults;

    public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
