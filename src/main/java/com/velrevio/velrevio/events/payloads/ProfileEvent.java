/*
 * A coded event carrying a Profile; the integer code from TaggedEvent and the profile are both
 * fixed at construction.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;
import com.velrevio.velrevio.models.Profile;

public class ProfileEvent extends TaggedEvent {
    private Profile profile;

    public ProfileEvent(int code, Profile profile) {
        super(code);
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
