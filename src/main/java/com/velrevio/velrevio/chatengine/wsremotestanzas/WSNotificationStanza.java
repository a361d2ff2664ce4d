/*
 * Incoming "notification" stanza whose subtype arrives as a free string under "ntype".
 */
package com.velrevio.velrevio.chatengine.wsremotestanzas;

import com.velrevio.velrevio.chatengine.models.WSStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSNotificationStanza extends WSStanza {

    @Expose(serialize = false)
    @SerializedName("ntype")
    private String mType;

    public WSNotificationStanza() {
        super(Type.NOTIFICATION);
    }

    public String getType() {
        return mType;
    }

}
