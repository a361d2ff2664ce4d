package com.velrevio.velrevio.ui;

import java.util.List;

/**
 * Turns the keys a settings screen changed into the field list of a user sync.
 */
public final class SettingsUpdateRequest {

    private SettingsUpdateRequest() {
    }

    public static String[] fromKeys(List<String> keys) {
        return keys.toArray(new String[keys.size()]);
    }
}
