/*
 * Error reply stanza of type ERROR whose code, description, nonce and reconnect delay come from
 * JSON. All four are marked @Expose(serialize = false), so Gson output limited to exposed fields
 * leaves them out.
 */
package com.velrevio.velrevio.chatengine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSErrorStanza extends WSStanza {
    @Expose(serialize = false)
    @SerializedName("error_code")
    private int iErrorCode;
    @Expose(serialize = false)
    @SerializedName("error_desc")
    private String iErrorDesc;
    @Expose(serialize = false)
    @SerializedName("nonce")
    private String iNonce;
    /**
     * Keeps the field default of 0 when the JSON has no reconnect_in.
     */
    @Expose(serialize = false)
    @SerializedName("reconnect_in")
    private int iReconnectIn;
    /**
     * Not mapped from JSON; it stays null until setRequestStanza attaches the matching sent
     * request.
     */
    private WSRequestStanza iRequestStanza;

    public WSErrorStanza() {
        super(Type.ERROR);
    }

    public int getCode() {
        return iErrorCode;
    }

    public String getDescription() {
        return iErrorDesc;
    }

    public int getReconnectIn() {
        return iReconnectIn;
    }

    public WSRequestStanza getRequestStanza() {
        return iRequestStanza;
    }

    public void setRequestStanza(WSRequestStanza pRequestStanza) {
        iRequestStanza = pRequestStanza;
    }
}
