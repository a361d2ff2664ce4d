package com.velrevio.velrevio.apimanager.responsesmodels;

import com.velrevio.velrevio.models.ReducedProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of reduced profiles plus the cursor for the next page.
 */
public class CollectionResponse {

    @Expose(serialize = false) @SerializedName("results") private ArrayList<ReducedProfile> mReducedProfiles;
    @Expose(serialize = false) @SerializedName("cursor") private String mCursor;
    private String mRate;

    /**
     * Get cursor.
     * @return cursor
     */
    public String getCursor() {
        return mCursor;
    }

    /**
     * Get collection users.
     * @return users
     */
    public ArrayList<ReducedProfile> getCollectionUsers() {
        // A missing "results" array yields a new empty list on each call. Items added to that list
        // are not kept.
        return mReducedProfiles != null ? mReducedProfiles : new ArrayList<ReducedProfile>();
    }

    /**
     * Check if has collection users.
     * @return true if it has collection users, and false otherwise.
     */
    public boolean hasCollectionUsers() {
        // False both when "results" is missing and when it is an empty array.
        return mReducedProfiles != null && mReducedProfiles.size() > 0;
    }

    public void setRate(final String rate) {
        mRate = rate;
    }

    public String getRate() {
        return mRate;
    }

}
