/*
 * Turns the reply to a feedback submission into a FeedbackEvent tagged FEEDBACK with the HTTP
 * status, and ignores the echoed request body. Failures are reported as SEND_FEEDBACK.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.requestsmodels.BaseFeedbackRequest.FeedbackAction;
import com.velrevio.velrevio.apimanager.requestsmodels.FeedbackRequest;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.FeedbackEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class FeedbackCallback implements Callback<FeedbackRequest> {
    @Override
    public void success(FeedbackRequest response, Response raw) {
        onFeedbackSent(response, raw);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.SEND_FEEDBACK, error);
    }

    /**
     * The status comes from the raw response, so subscribers can judge the outcome from the code
     * itself.
     */
    public void onFeedbackSent(FeedbackRequest request, Response response) {
        BusProvider.getBus().post(
            new FeedbackEvent(FeedbackAction.FEEDBACK, response.getStatus())
        );
    }
}
