/*
 * Runnable that turns an event request stanza into a pending ChatEvent, saves it locally and
 * publishes it on the event bus in a ChatCache. It sends the stanza only if the dispatcher was
 * connected when the run began.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import com.velrevio.velrevio.chatengine.events.ChatCache;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSEventRequestStanza;
import com.velrevio.velrevio.events.BusProvider;

class StorePendingEventTask implements Runnable {

	final ChatDispatcher dispatcher;
	final WSEventRequestStanza stanza;

	StorePendingEventTask(ChatDispatcher dispatcher, WSEventRequestStanza stanza)
	{
		super();
		this.dispatcher = dispatcher;
		this.stanza = stanza;
	}

	@Override
	public void run()
	{
		// The connection state is read before the event is saved, so the send decision reflects
		// the state at the start of the run.
		boolean registered = dispatcher.connection.isConnected();
		ChatCache cache = new ChatCache();
		// Store the event locally as pending before it is sent
		ChatEvent event = ChatEvent.fromRequestStanza(stanza);
		// One more than the newest stored creation time places the event last; for example, a
		// latest time of 500 gives 501.
		event.setCreated(1L + Chat.selectLastCreatedTime());
		event.setIsSeen(true);
		// The visible time is stored in whole seconds: milliseconds divided by 1000.
		event.setVisibleTime(System.currentTimeMillis() / 1000L);
		event.setPending();
		event.save();
		cache.putEvent(event);
		cache.markReady(event.getChatId());
		BusProvider.getBus().post(cache);
		if (registered)
			dispatcher.send(stanza);
	}
}
