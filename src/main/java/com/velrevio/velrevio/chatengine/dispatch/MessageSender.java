/*
 * Callback that delivers one message string; MessageSendThread calls it.
 */
package com.velrevio.velrevio.chatengine.dispatch;

public interface MessageSender {

	void send(String message);
}
