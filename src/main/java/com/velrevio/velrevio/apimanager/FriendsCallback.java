/*
 * Posts the synced friend list on the bus inside a FriendsListEvent, or reports a SYNC_FRIENDS
 * error on failure.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.FriendsListEvent;
import com.velrevio.velrevio.models.Friend;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class FriendsCallback extends ApiCallback<List<Friend>> {
    @Override
    public void handleSuccess(List<Friend> friends, Response raw) {
        // The status is fixed at 200 rather than read from the raw response, so every reply
        // reaching this path is presented as a plain success.
        BusProvider.getBus().post(
            new FriendsListEvent(200, friends)
        );
    }

    @Override
    public void handleFailure(RetrofitError error) {
        ApiManager.reportError(RequestType.SYNC_FRIENDS, error);
    }
}
