package com.velrevio.velrevio.chatengine.wsresultstanzas;

import com.velrevio.velrevio.chatengine.models.WSResultStanza;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result object for WSAuthRequestStanza
 */
public class WSAuthResultStanza extends WSResultStanza {

    /**
     * Read from the server reply only. A missing key leaves 0, false or null.
     */
    @Expose(serialize = false)
    @SerializedName("ping")
    private int mTimeBetweenPings;

    @Expose(serialize = false)
    @SerializedName("max_part")
    private int mMaxParticipants;

    @Expose(serialize = false)
    @SerializedName("resync")
    private boolean mMustResync;

    /**
     * Null if the auth reply carried no "session" value.
     */
    @Expose(serialize = false)
    @SerializedName("session")
    private String mSession;

    /**
     * Time between pings
     * @return
     */
    public int getTimeBetweenPings() {
        return mTimeBetweenPings;
    }

    /**
     * Max participants for a group conversation
     * @return
     */
    public int getMaxParticipants() {
        return mMaxParticipants;
    }

    /**
     * Returns if must resync
     * @return
     */
    public boolean mustResync() {
        // False when the reply has no "resync" key.
        return mMustResync;
    }

    /**
     * Returns the session
     * @return
     */
    public String getSession() {
        return mSession;
    }
}
