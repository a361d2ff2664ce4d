/*
 * Profile list response with optional suggest info. getProfiles never returns null, and
 * setupWaitUntil passes on to the suggest info only when it is present.
 */
package com.velrevio.velrevio.apimanager.responsesmodels;

import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.models.SuggestInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetProfilesResponse {

    @Expose(serialize = false) @SerializedName("results") private ArrayList<Profile> mProfiles;
    @Expose(serialize = false) @SerializedName("suggest_info") private SuggestInfo mSuggestInfo;

    public ArrayList<Profile> getProfiles() {
        // A missing "results" key gives a new empty list on every call, so anything added to that
        // list is not kept in the response.
        return mProfiles != null ? mProfiles : new ArrayList<Profile>();
    }

    public SuggestInfo getSuggestInfo() {
        return mSuggestInfo;
    }

    public void setupWaitUntil() {
        if (mSuggestInfo != null) {
            mSuggestInfo.setupWaitUntil();
        }
    }

}
