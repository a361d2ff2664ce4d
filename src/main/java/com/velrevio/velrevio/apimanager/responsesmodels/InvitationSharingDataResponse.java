/*
 * Invitation sharing reply that adds text, url and token to the inherited reward data; getText
 * builds the message to share.
 */
package com.velrevio.velrevio.apimanager.responsesmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvitationSharingDataResponse extends BaseRewardDataResponse {

    @Expose(serialize = false) @SerializedName("text") private String mText;
    @Expose(serialize = false) @SerializedName("url") private String mUrl;
    @Expose(serialize = false) @SerializedName("token") private String mToken;

    public String getText() {
        // Appends the url after a single space when one is present, e.g. text "Join me" with url
        // "u" gives "Join me u". With no url, the text is returned alone.
        return mUrl != null ? mText + " " + mUrl : mText;
    }

}
