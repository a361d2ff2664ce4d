/*
 * First-in, first-out queue of outgoing messages that are sent one at a time, each on its own
 * MessageSendThread that calls the sender. Once a message is handed off, the sending flag stays
 * set. Later messages wait until resume() clears the flag and starts the next one.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import java.util.LinkedList;

public class MessageQueue extends LinkedList {

	private boolean sending;
	private MessageSendThread sendThread;
	MessageSender sender;

	@Override
	public boolean add(Object e)
	{
		return enqueue((String)e);
	}

	public MessageQueue(MessageSender messagesender)
	{
		super();
		sender = messagesender;
	}

	public synchronized boolean enqueue(String message)
	{
		boolean added = super.add(message);
		sendNext();
		return added;
	}

	private synchronized void markSending()
	{
		sending = true;
	}

	public synchronized void clearPending()
	{
		if (sendThread != null)
		{
			sendThread = null;
		}
		// Drops every queued message. A send thread that has already started keeps running.
		clear();
	}

	public synchronized void resume()
	{
		sending = false;
		sendThread = null;
		sendNext();
	}

	// Hands the next queued message to a new thread unless one is still being sent
	private synchronized void sendNext()
	{
		if (!sending && size() > 0)
		{
			markSending();
			if (sendThread != null)
			{
				sendThread = null;
			}
			sendThread = new MessageSendThread(this, (String)poll());
			sendThread.start();
		}
	}
}
