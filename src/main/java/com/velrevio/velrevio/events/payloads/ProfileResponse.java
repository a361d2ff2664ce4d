/*
 * Pairs a profile, seen through ProfileInterface, with a RateType response; both are set once in
 * the constructor and only read afterwards through getProfile and getResponse.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.apimanager.RateType;
import com.velrevio.velrevio.engines.ProfileInterface;

public class ProfileResponse {
    private ProfileInterface profile;
    private RateType response;

    public ProfileResponse(ProfileInterface profile, RateType response) {
        this.profile = profile;
        this.response = response;
    }

    public RateType getResponse() {
        return response;
    }

    public ProfileInterface getProfile() {
        return profile;
    }
}
