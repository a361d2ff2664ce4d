/*
 * Response base holding optional wink info (from "datereq_info") and suggest info. After parsing,
 * setupWaitUntil lets each present object set up its own wait time. postSuggestAndWinkInfo then
 * stores the wink info in the session and posts both objects on the event bus.
 */
package com.velrevio.velrevio.apimanager.responsesmodels;

import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.models.SuggestInfo;
import com.velrevio.velrevio.models.WinkInfo;
import com.velrevio.velrevio.session.SessionManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseRewardDataResponse {

    @Expose(serialize = false) @SerializedName("datereq_info") private WinkInfo mWinkInfo;
    @Expose(serialize = false) @SerializedName("suggest_info") private SuggestInfo mSuggestInfo;

    public void setupWaitUntil() {
        // Either part may be missing from the reply, and these null checks skip the absent ones.
        if (mWinkInfo != null) {
            mWinkInfo.setupWaitUntil();
        }
        if (mSuggestInfo != null) {
            mSuggestInfo.setupWaitUntil();
        }
    }

    public WinkInfo getWinkInfo() {
        return mWinkInfo;
    }

    public SuggestInfo getSuggestInfo() {
        return mSuggestInfo;
    }

    /**
     * Wink info is stored in SessionManager before it is posted. A null part is neither stored nor
     * posted.
     */
    public void postSuggestAndWinkInfo() {
        if (mWinkInfo != null) {
            final SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.setWinkInfo(mWinkInfo);
            BusProvider.getBus().post(mWinkInfo);
        }
        if (mSuggestInfo != null) {
            BusProvider.getBus().post(mSuggestInfo);
        }
    }

}
