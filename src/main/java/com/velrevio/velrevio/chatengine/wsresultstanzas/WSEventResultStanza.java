package com.velrevio.velrevio.chatengine.wsresultstanzas;

import com.velrevio.velrevio.chatengine.models.WSResultStanza;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * General Result stanza for any type of event sent to the remote participants
 */
public class WSEventResultStanza extends WSResultStanza {

    /**
     * Filled only from the server reply. An absent key leaves null, or 0 for "created".
     */
    @Expose(serialize = false)
    @SerializedName("eid")
    private String mEventId;

    /**
     * Protected so subclasses can read or set the server timestamp directly.
     */
    @Expose(serialize = false)
    @SerializedName("created")
    protected long mCreated;

    @Expose(serialize = false)
    @SerializedName("url")
    private String mUrl;

    /**
     * Gets an associated eventId
     * @return
     */
    public String getEventId() {
        return mEventId;
    }

    /**
     * Gets the server creation timestamp
     * @return
     */
    public long getCreatedAt() {
        return mCreated;
    }

    /**
     * Gets the url returned by the server
     * @return
     */
    public String getUrl() {
        return mUrl;
    }
}
