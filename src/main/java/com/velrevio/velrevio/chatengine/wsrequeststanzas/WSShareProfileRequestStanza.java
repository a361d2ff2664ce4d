package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * Request Stanza used to request the creation of a Profile Event
 *
 */
public class WSShareProfileRequestStanza extends WSEventRequestStanza {

    /**
     * Unlike the other fields, the profile id may also be filled in when deserializing.
     */
    @Expose(deserialize = true)
    @SerializedName("profile")
    private String mProfileId;

    @Expose(deserialize = false)
    @SerializedName("name")
    private String mName;

    @Expose(deserialize = false)
    @SerializedName("thumbnail")
    private String mThumbnail;

    /**
     * Creates a new WSRequestStanza to perform a request to chat engine to create a profile event
     * @param chatId
     * @param profile
     */
    public WSShareProfileRequestStanza(String chatId, ProfileInterface profile) {
        super(ChatEventType.PROFILE, chatId);
        // The profile must not be null. Its values are taken once here, so later changes to the
        // profile are not reflected.
        mProfileId = profile.getProfileId();
        mName = profile.getName();
        mThumbnail = profile.getThumbnail();
    }

    /**
     * Creates a new WSRequestStanza to perform a request to chat engine to create a profile event
     * @param chatId
     * @param profileId
     * @param name
     * @param thumbnail
     * @param nonce
     */
    public WSShareProfileRequestStanza(String chatId, String profileId, String name, String thumbnail, String nonce) {
        super(ChatEventType.PROFILE, chatId);
        mProfileId = profileId;
        mName = name;
        mThumbnail = thumbnail;
        // Only this constructor takes a nonce from the caller; the other leaves mNonce as the
        // superclass sets it.
        mNonce = nonce;
    }
}
