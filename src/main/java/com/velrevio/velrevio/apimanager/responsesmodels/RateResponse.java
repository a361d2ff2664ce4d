/*
 * Reply to a rating: whether it made a match, the chat id, and optional wink info whose wait time
 * is set up through setupWinkWaitUntil.
 */
package com.velrevio.velrevio.apimanager.responsesmodels;

import com.velrevio.velrevio.models.WinkInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RateResponse {

    @Expose(serialize = false) @SerializedName("match") private boolean mMatch;
    @Expose(serialize = false) @SerializedName("chat") private String mChatId;
    @Expose(serialize = false) @SerializedName("datereq_info") private WinkInfo mWinkInfo;

    public boolean isMatch() {
        return mMatch;
    }

    public String getChatId() {
        return mChatId;
    }

    public WinkInfo getWinkInfo() {
        return mWinkInfo;
    }

    /**
     * If the reply had no "datereq_info", this does nothing.
     */
    public void setupWinkWaitUntil() {
        if (mWinkInfo != null) {
            mWinkInfo.setupWaitUntil();
        }
    }

}
