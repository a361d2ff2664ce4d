/*
 * Outbound body for account deletion that pairs a fixed reason code with free text; both fields
 * are written out but never read back.
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteAccountRequest {

    @Expose(deserialize = false) @SerializedName("reason") private Reason reason;
    @Expose(deserialize = false) @SerializedName("message") private String message;

    public DeleteAccountRequest(final Reason reason, final String message) {
        this.reason = reason;
        this.message = message;
    }

    /**
     * Each reason is sent as its SerializedName string, e.g. ALREADY_MET becomes "already_met".
     * Renaming a constant leaves the wire value unchanged, but editing an annotation changes what
     * the server receives.
     */
    public enum Reason {
        @SerializedName("no_friends") NO_FRIENDS,
        @SerializedName("bad_users") BAD_USERS,
        @SerializedName("not_understand") NOT_UNDERSTAND,
        @SerializedName("app_problems") APP_PROBLEMS,
        @SerializedName("already_met") ALREADY_MET,
        @SerializedName("other") OTHER
    }

}
