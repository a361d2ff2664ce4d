/*
 * Incoming "sysmsg" stanza carrying one text field. The field is read from JSON and returned by
 * getText, and is null when absent.
 */
package com.velrevio.velrevio.chatengine.wsremotestanzas;

import com.velrevio.velrevio.chatengine.models.WSStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSSysMsgStanza extends WSStanza {

    @Expose(serialize = false)
    @SerializedName("text")
    private String mText;

    public WSSysMsgStanza() {
        super(Type.SYS_MSG);
    }

    public String getText() {
        return mText;
    }

}
