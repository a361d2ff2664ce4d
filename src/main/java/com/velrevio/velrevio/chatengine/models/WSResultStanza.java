/*
 * Base for result stanzas received from the server. The nonce is read from JSON but never written,
 * and the random nonce set by the constructor remains when the input has none.
 */
package com.velrevio.velrevio.chatengine.models;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class WSResultStanza extends WSStanza {

    @Expose(serialize = false)
    @SerializedName("nonce")
    protected String mNonce;

    public WSResultStanza() {
        super(Type.RESULT);

        mNonce = VelrevioUtils.randomString();
    }

    public String getNonce() {
        return mNonce;
    }

}
