/*
 * Request body shared by feedback-style calls, holding an action and a message. Subclasses fix the
 * action and may add their own fields.
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseFeedbackRequest {

    @Expose @SerializedName("action") private FeedbackAction mAction;
    @Expose @SerializedName("message") private String mMsg;

    public BaseFeedbackRequest(final FeedbackAction action, final String msg) {
        mAction = action;
        mMsg = msg;
    }

    /**
     * Constants go on the wire as "feedback" and "rateapp" through their SerializedName values,
     * not their Java names.
     */
    public enum FeedbackAction {
        @SerializedName("feedback")
        FEEDBACK, @SerializedName("rateapp")
        RATE_APP
    }

}
