/*
 * Completion handler for a leave-chat request. It dismisses the progress dialog whatever the
 * outcome and shows the default error toast on failure.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import android.app.Dialog;
import android.content.Context;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.session.SessionManager;

class LeaveChatCallback implements WSRequestStanza.WSRequestStanzaCallback {

	final LeaveChatClickListener clickListener;
	final Dialog dialog;

	LeaveChatCallback(LeaveChatClickListener listener, Dialog dialog)
	{
		super();
		clickListener = listener;
		this.dialog = dialog;
	}

	@Override
	public void done(boolean successful)
	{
		Context context = SessionManager.getInstance().getContext();
		if (dialog != null)
			dialog.dismiss();
		if (!successful)
		{
			// The toast is skipped when the session has no context to show it in.
			if (context != null)
				Dialogs.showDefaultErrorToast(context);
		}
	}
}
