package com.velrevio.velrevio.apimanager.responsesmodels;

import com.velrevio.velrevio.models.WinkReducedProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of winks with count, cursor and the last request time.
 */
public class WinksResponse {

    public static final String KEY_COUNT = "count";
    /**
     * Not used by the mapping below, which spells "results" directly, so changing this constant
     * does not change parsing.
     */
    public static final String KEY_RESULTS = "results";

    @Expose(serialize = false) @SerializedName("cursor") private String mCursor;
    @Expose(serialize = false) @SerializedName("results") private ArrayList<WinkReducedProfile> mWinkProfiles;
    /**
     * Uses KEY_COUNT, so the JSON key and the public constant always stay the same.
     */
    @Expose(serialize = false) @SerializedName(KEY_COUNT) private int mCount;
    /**
     * Stays 0 when "last" is missing.
     */
    @Expose(serialize = false) @SerializedName("last") private long mLastTimestamp;

    /**
     * Get timestamp.
     * @return timestamp of last new winking request.
     */
    public long getLastDateRequestTimestamp() {
        return mLastTimestamp;
    }

    /**
     * Get cursor.
     * @return cursor.
     */
    public String getCursor() {
        return mCursor;
    }

    /**
     * Get wink profiles.
     * @return collection of wink profiles.
     */
    public List<WinkReducedProfile> getWinkProfiles() {
        // Unlike hasWinkProfiles, this may return null when "results" is missing, so callers must
        // check for null.
        return mWinkProfiles;
    }

    /**
     * Check if has wink profiles.
     * @return true if has wink profiles, and false otherwise.
     */
    public boolean hasWinkProfiles() {
        return mWinkProfiles != null && mWinkProfiles.size() > 0;
    }

    /**
     * Get num of winks.
     * @return num of winks.
     */
    public int getNumWinks() {
        return mCount;
    }

    public void setNumWinks(int numWinks) {
        // Negative counts are clamped to zero. For example, -3 is stored as 0, and 5 stays 5.
        if (numWinks < 0) {
            mCount = 0;
        } else {
            mCount = numWinks;
        }
    }

}
