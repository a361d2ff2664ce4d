/*
 * Completes a collection request. Both paths clear the shared ApiManager.collectionRequestPending
 * flag. Success stamps the rate onto the response and posts it on the bus, while failure reports a
 * GET_COLLECTION error.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.responsesmodels.CollectionResponse;
import com.velrevio.velrevio.events.BusProvider;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class CollectionRateCallback extends ApiCallback<CollectionResponse> {
    /**
     * The rate the request was made with, copied onto the response before it is posted.
     */
    final String rate;

    CollectionRateCallback(String rate) {
        this.rate = rate;
    }

    @Override
    protected void handleSuccess(CollectionResponse response, Response raw) {
        ApiManager.collectionRequestPending = false;

        response.setRate(rate);

        BusProvider.getBus().post(response);
    }

    @Override
    protected void handleFailure(RetrofitError error) {
        ApiManager.collectionRequestPending = false;

        ApiManager.reportError(RequestType.GET_COLLECTION, error);
    }
}
