package com.velrevio.velrevio.chatengine.wsresultstanzas;

import com.velrevio.velrevio.chatengine.models.WSResultStanza;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

/**
 * 
 * A websocket stanza result for multiple read confirmations in a single stanza
 *
 */
public class WSReadConfirmationBundleResultStanza extends WSResultStanza {

	@Expose(serialize = false)
	@SerializedName("events")
	protected LinkedList<WSReadConfirmationResultInfo> mReadConfirmationInfos;

	/**
	 * List of WSReadConfirmationResultInfo including events' metadata
	 * @return
	 */
	public LinkedList<WSReadConfirmationResultInfo> getReadConfirmationInfoObjects() {
		// Null when the reply has no "events" array. The stored list itself is returned, so
		// changes to it affect this stanza.
		return mReadConfirmationInfos;
	}
}
