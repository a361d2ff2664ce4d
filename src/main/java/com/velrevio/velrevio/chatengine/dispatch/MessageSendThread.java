/*
 * Background thread that passes one message to its queue's sender, and does nothing when the queue
 * has no sender.
 */
package com.velrevio.velrevio.chatengine.dispatch;

class MessageSendThread extends Thread {

	final MessageQueue queue;
	String message;

	public MessageSendThread(MessageQueue messagequeue, String s)
	{
		super();
		queue = messagequeue;
		message = s;
	}

	@Override
	public void run()
	{
		if (queue.sender != null)
			queue.sender.send(message);
	}
}
