/*
 * Write-only body with a rate string and an optional text, sent as "rate" and "text".
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rate {

    @Expose(deserialize = false) @SerializedName("rate") private String mRate;
    @Expose(deserialize = false) @SerializedName("text") private String mText;

    /**
     * This one-argument form leaves mText null, so Gson's default null handling drops the "text"
     * key.
     */
    public Rate(final String rate) {
        mRate = rate;
    }

    public Rate(final String rate, final String text) {
        mRate = rate;
        mText = text;
    }

}
