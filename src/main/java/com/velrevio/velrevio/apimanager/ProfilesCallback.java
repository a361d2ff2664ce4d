/*
 * Feeds fetched profiles into the session's profile queue, and both paths clear
 * ApiManager.profilesRequestPending. Success appends the profiles, posts suggest info when
 * present, then posts a SimpleEvent with the status. Failure reports GET_PROFILES and marks the
 * queue exhausted when it holds nothing.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.responsesmodels.GetProfilesResponse;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.SimpleEvent;
import com.velrevio.velrevio.session.SessionManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ProfilesCallback implements Callback<GetProfilesResponse> {
    @Override
    public void success(GetProfilesResponse getProfilesResponse, Response response) {
        onProfilesLoaded(getProfilesResponse, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.profilesRequestPending = false;

        ApiManager.reportError(RequestType.GET_PROFILES, error);

        // A failed fetch with an empty queue marks it exhausted; if profiles remain queued, the
        // flag is left untouched.
        if (SessionManager.getInstance().getQueueSize() == 0) {
            SessionManager.getInstance().getProfileQueue().setExhausted(true);
        }
    }

    public void onProfilesLoaded(GetProfilesResponse getProfilesResponse, Response response) {
        ApiManager.profilesRequestPending = false;

        SessionManager.getInstance().getProfileQueue().addProfiles(getProfilesResponse.getProfiles());

        if (getProfilesResponse.getSuggestInfo() != null) {
            BusProvider.getBus().post(getProfilesResponse.getSuggestInfo());
        }

        // Posted after the queue has been filled, so subscribers reacting to it see the new
        // profiles.
        BusProvider.getBus().post(
            new SimpleEvent(response.getStatus())
        );
    }
}
