/*
 * Response wrapping a single "url" string that is only read from JSON.
 */
package com.velrevio.velrevio.apimanager.responsesmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UrlResponse {

    @Expose(serialize = false) @SerializedName("url") private String mUrl;

    /**
     * Get url.
     * @return url.
     */
    public String getUrl() {
        // Returns null when the reply had no "url" key.
        return mUrl;
    }

}
