package com.velrevio.velrevio.chatengine.wsresultstanzas;

import com.velrevio.velrevio.chatengine.models.WSResultStanza;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result stanza for a read confirmation created
 */
public class WSReadConfirmationResultStanza extends WSResultStanza {

    /**
     * The new read confirmation event's own id, not the id of the event that was read.
     */
    @Expose(serialize = false)
    @SerializedName("eid")
    protected String mEventId;

    /**
     * 0 if the reply omitted "created".
     */
    @Expose(serialize = false)
    @SerializedName("created")
    protected long mCreated;

    /**
     * Gets the read confirmation event id
     * @return
     */
    public String getEventId() {
        return mEventId;
    }

    /**
     * Gets the server timestamp when the read confirmation was added
     * @return
     */
    public long getCreatedAt() {
        return mCreated;
    }
}
