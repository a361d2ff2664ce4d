/*
 * Turns the reply to a rate-app submission into a FeedbackEvent tagged RATE_APP with the HTTP
 * status, and ignores the echoed request. Failures are reported as RATE_APP.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.requestsmodels.BaseFeedbackRequest.FeedbackAction;
import com.velrevio.velrevio.apimanager.requestsmodels.RateAppRequest;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.FeedbackEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class RateAppCallback implements Callback<RateAppRequest> {
    @Override
    public void success(RateAppRequest feedback, Response response) {
        onRateAppSent(feedback, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.RATE_APP, error);
    }

    public void onRateAppSent(RateAppRequest feedback, Response response) {
        // Uses the same event type as the feedback callback; the RATE_APP action is what lets
        // subscribers tell the two apart.
        BusProvider.getBus().post(
            new FeedbackEvent(FeedbackAction.RATE_APP, response.getStatus())
        );
    }
}
