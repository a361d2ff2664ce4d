/*
 * Completion handler for a create-chat request. It dismisses the optional loading dialog and shows
 * the default error toast only when the request failed; success needs no further action here.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.session.SessionManager;

class CreateChatCallback implements WSRequestStanza.WSRequestStanzaCallback {

	final ChatDispatcher dispatcher;
	final LoadingDialog dialog;

	CreateChatCallback(ChatDispatcher dispatcher, LoadingDialog dialog)
	{
		super();
		this.dispatcher = dispatcher;
		this.dialog = dialog;
	}

	@Override
	public void done(boolean successful)
	{
		if (dialog != null)
			dialog.dismiss();
		if (!successful)
			Dialogs.showDefaultErrorToast(SessionManager.getInstance().getContext());
	}
}
