/*
 * Outbound body for reporting a profile, carrying a reason code and an optional message; both are
 * write-only.
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportProfileRequest {

    @Expose(deserialize = false) @SerializedName("reason") private ReportReason mReason;
    @Expose(deserialize = false) @SerializedName("message") private String mMessage;

    public ReportProfileRequest(final ReportReason reason) {
        // Passes a null message, so a report without text still goes through the two-argument
        // constructor.
        this(reason, null);
    }

    public ReportProfileRequest(final ReportReason reason, final String msg) {
        mReason = reason;
        mMessage = msg;
    }

    /**
     * Wire values come from the SerializedName strings, e.g. SPAM is sent as "spam" and
     * INAPPROPRIATE_MSG as "inappropriate_msg".
     */
    public enum ReportReason {
        @SerializedName("inappropriate_msg") INAPPROPRIATE_MSG,
        @SerializedName("inappropriate_photos") INAPPROPRIATE_PHOTOS,
        @SerializedName("spam") SPAM,
        @SerializedName("other") OTHER
    }

}
