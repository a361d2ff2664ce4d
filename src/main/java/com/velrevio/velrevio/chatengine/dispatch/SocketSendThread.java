/*
 * Background thread that writes one message to the current WebSocket of the dispatcher's
 * connection. It skips the send when the message or the socket is null.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import com.koushikdutta.async.http.WebSocket;

class SocketSendThread extends Thread {

	final ChatDispatcher handler;
	private String message;

	public SocketSendThread(ChatDispatcher chatdispatcher, String s)
	{
		super();
		handler = chatdispatcher;
		message = null;
		message = s;
	}

	@Override
	public void run()
	{
		if (message != null)
		{
			// The socket is looked up when the thread runs, not when it is created.
			WebSocket socket = handler.connection.getConnection();
			if (message != null && socket != null)
				socket.send(message);
		}
	}
}
