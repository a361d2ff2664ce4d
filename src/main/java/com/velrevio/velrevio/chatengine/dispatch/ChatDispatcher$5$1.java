package com.velrevio.velrevio.chatengine.dispatch;

import android.app.Dialog;
import android.content.Context;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;

class ChatDispatcher$5$1 implements WSRequestStanza.WSRequestStanzaCallback {

	final ChatDispatcher$5 clickListener;
	final Dialog dialog;

	ChatDispatcher$5$1(ChatDispatcher$5 listener, Dialog dialog)
	{
		super();
		clickListener = listener;
		this.dialog = dialog;
	}

	@Override
	public void done(boolean successful)
	{
		if (dialog != null)
			dialog.dismiss();
		// The error toast uses the activity that started the removal, reached through
		// clickListener.
		if (!successful)
			Dialogs.showDefaultErrorToast((Context) clickListener.activity);
	}
}
