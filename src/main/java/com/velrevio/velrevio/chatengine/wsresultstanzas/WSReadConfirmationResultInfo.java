package com.velrevio.velrevio.chatengine.wsresultstanzas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Object used to store a singe read confirmation's metadata
 */
public class WSReadConfirmationResultInfo {

    /**
     * Only read from JSON. The constructor is for building the same metadata in code.
     */
    @Expose(serialize = false)
    @SerializedName("eid")
    protected String mEventId;

    @Expose(serialize = false)
    @SerializedName("rd_eid")
    protected String mRelatedEventId;

    /**
     * 0 if the reply has no "created" value.
     */
    @Expose(serialize = false)
    @SerializedName("created")
    protected long mCreated;

    /**
     * Contructor for creating read confirmation metadata info
     * @param created
     * @param eventId
     * @param relatedEventId
     */
    public WSReadConfirmationResultInfo(long created, String eventId, String relatedEventId) {
        // Argument order differs from field order: created comes first, then the event id, then
        // the related event id.
        mEventId = eventId;
        mRelatedEventId = relatedEventId;
        mCreated = created;
    }

    /**
     * Gets the server timestamp when the read confirmation was added
     * @return
     */
    public long getCreatedAt() {
        return mCreated;
    }

    /**
     * Gets the read confirmation event id
     * @return
     */
    public String getEventId() {
        return mEventId;
    }

    /**
     * Gets the related chat event that triggered the read confirmation
     * @return
     */
    public String getRelatedEventId() {
        return mRelatedEventId;
    }
}
