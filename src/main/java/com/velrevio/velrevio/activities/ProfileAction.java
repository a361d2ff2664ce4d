/*
 * Profile actions with fixed integer codes; fromCode does a linear search over values() and
 * returns null for an unmatched code such as 2.
 */
package com.velrevio.velrevio.activities;

public enum ProfileAction {
    SEND_WINK(0), SHARE_PROFILE(1);

    private final int code;

    private ProfileAction(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ProfileAction fromCode(final int code) {
        for (final ProfileAction action : values()) {
            if (action != null && action.getCode() == code) return action;
        }
        return null;
    }
}
