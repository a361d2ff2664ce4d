/*
 * Rating body: the RATE_APP action and message from the parent, plus an integer score sent under
 * "score".
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RateAppRequest extends BaseFeedbackRequest {

    @Expose @SerializedName("score") private int mScore;

    public RateAppRequest(final int score, final String msg) {
        super(FeedbackAction.RATE_APP, msg);
        mScore = score;
    }

}
