/*
 * Two modes for the shared-chat pages, each with a fixed int code stored in fragment arguments.
 * fromValue maps a code back to its mode and returns null for an unknown code such as 2.
 */
package com.velrevio.velrevio.friendinfo;

public enum SharedChatsMode {

    MY_SHARED_CHATS(0), FRIEND_SHARED_CHATS(1);

    private final int value;

    SharedChatsMode(int v) {
        this.value = v;
    }

    public int getValue() {
        return this.value;
    }

    public static SharedChatsMode fromValue(int value) {
        for (SharedChatsMode m : values()) {
            if (m != null && m.getValue() == value) {
                return m;
            }
        }
        return null;
    }

}
