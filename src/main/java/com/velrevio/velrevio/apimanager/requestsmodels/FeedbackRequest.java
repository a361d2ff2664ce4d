/*
 * Feedback body whose action is always FEEDBACK, so only the message varies.
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

public class FeedbackRequest extends BaseFeedbackRequest {

    public FeedbackRequest(final String msg) {
        super(FeedbackAction.FEEDBACK, msg);
    }

}
