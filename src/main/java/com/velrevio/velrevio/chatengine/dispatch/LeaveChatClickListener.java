/*
 * Click handler that makes the user leave a chat. It builds a progress dialog and a leave-request
 * stanza whose callback closes that dialog. ChatDispatcher then either applies the stanza as a
 * local change or sends it, depending on whether the user has already left.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSLeaveChatRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;

class LeaveChatClickListener implements View.OnClickListener {

	final ChatDispatcher dispatcher;
	final Activity activity;
	final Chat chat;

	LeaveChatClickListener(ChatDispatcher dispatcher, Activity activity, Chat chat)
	{
		super();
		this.dispatcher = dispatcher;
		this.activity = activity;
		this.chat = chat;
	}

	@Override
	public void onClick(View view)
	{
		// The dialog is built on every click because the stanza's callback receives it, even on
		// the local path where it is never shown.
		Dialog dialog = Dialogs.createTitledCountDialog((Context) activity, activity.getString(R.string.chat_leaving_chat_dialog), activity.getString(R.string.dialog_loading_msg), R.color.blue);
		WSLeaveChatRequestStanza stanza = new WSLeaveChatRequestStanza(chat.getChatId(), new LeaveChatCallback(this, dialog));
		// A chat the user already left is only changed locally, otherwise the leave request is sent
		if (chat.hasUserLeft())
			dispatcher.applyChatChange(chat, stanza);
		else
		{
			// LeaveChatCallback dismisses the dialog when the leave request completes.
			if (dialog != null)
				dialog.show();
			dispatcher.send(stanza);
		}
	}
}
