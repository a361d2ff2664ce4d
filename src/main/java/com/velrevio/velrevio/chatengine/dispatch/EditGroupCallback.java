/*
 * Completion handler for a group edit request. It shows the default error toast on failure, has no
 * dialog to close, and does nothing on success.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.session.SessionManager;

class EditGroupCallback implements WSRequestStanza.WSRequestStanzaCallback {

	final ChatDispatcher dispatcher;

	EditGroupCallback(ChatDispatcher dispatcher)
	{
		super();
		this.dispatcher = dispatcher;
	}

	@Override
	public void done(boolean successful)
	{
		if (!successful)
			Dialogs.showDefaultErrorToast(SessionManager.getInstance().getContext());
	}
}
