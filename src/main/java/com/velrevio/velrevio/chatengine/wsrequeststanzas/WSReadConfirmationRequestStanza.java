package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 * Notifies to the remote participants such as profile has seen a chat event
 *
 */
public class WSReadConfirmationRequestStanza extends WSEventRequestStanza {

	/**
	 * Id of the event being marked as read. It is only written out, never read back from a reply.
	 */
	@Expose(deserialize = false)
	@SerializedName("rd_eid")
	private String mRelatedEventId;

	/**
	 * Contructor for the read confirmation stanza
	 * @param relatedEventId
	 * @param chatId
	 */
	public WSReadConfirmationRequestStanza(String relatedEventId, String chatId) {
		super(ChatEventType.READ_CONFIRMATION, chatId);
		mRelatedEventId = relatedEventId;
	}

	/**
	 * Gets the related event id
	 * @return
	 */
	public String getRelatedEventId() {
		return mRelatedEventId;
	}

}
