/*
 * Receives the Instagram OAuth URL and posts it on the bus as a TextPayload. Failures are reported
 * as GET_INSTAGRAM_OAUTH_URL.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.responsesmodels.UrlResponse;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.TextPayload;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class InstagramUrlCallback implements Callback<UrlResponse> {
    @Override
    public void success(UrlResponse urlResponse, Response response) {
        onInstagramUrl(urlResponse, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.GET_INSTAGRAM_OAUTH_URL, error);
    }

    public void onInstagramUrl(UrlResponse urlResponse, Response response) {
        // Only the URL string travels on; the HTTP status is not passed to subscribers.
        BusProvider.getBus().post(
            new TextPayload(urlResponse.getUrl())
        );
    }
}
