/*
 * Wraps a ProfileInterface so it can be passed around as a single payload object.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.engines.ProfileInterface;

public class ProfileHolder {
    private ProfileInterface profile;

    public ProfileHolder(ProfileInterface profile) {
        this.profile = profile;
    }

    public ProfileInterface getProfile() {
        return profile;
    }
}
