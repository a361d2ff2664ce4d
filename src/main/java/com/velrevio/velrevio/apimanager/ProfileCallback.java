/*
 * Wraps a loaded profile and the HTTP status in a ProfileEvent and posts it on the bus. Failure
 * reports a GET_PROFILE error.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ProfileEvent;
import com.velrevio.velrevio.models.Profile;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ProfileCallback implements Callback<Profile> {
    @Override
    public void success(Profile profile, Response response) {
        onProfileLoaded(profile, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.GET_PROFILE, error);
    }

    public void onProfileLoaded(Profile profile, Response response) {
        // The raw status is passed along, so subscribers can tell different outcomes apart.
        BusProvider.getBus().post(
            new ProfileEvent(response.getStatus(), profile)
        );
    }
}
