/*
 * MessageSender that passes each message to the dispatcher's dispatchMessage, which lets a
 * MessageQueue send through the dispatcher.
 */
package com.velrevio.velrevio.chatengine.dispatch;

class ChatDispatcher$1 implements MessageSender {

	final ChatDispatcher dispatcher;

	ChatDispatcher$1(ChatDispatcher chatdispatcher)
	{
		super();
		dispatcher = chatdispatcher;
	}

	@Override
	public void send(String message)
	{
		dispatcher.dispatchMessage(message);
	}
}
