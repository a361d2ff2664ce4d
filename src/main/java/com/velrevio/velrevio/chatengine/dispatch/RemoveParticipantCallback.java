/*
 * Closes the progress dialog that RemoveParticipantClickListener opened once the removal request
 * finishes, and reports a failed removal with the default error toast; success needs nothing more
 * here.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import android.app.Dialog;
import android.content.Context;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;

class RemoveParticipantCallback implements WSRequestStanza.WSRequestStanzaCallback {

	final RemoveParticipantClickListener clickListener;
	final Dialog dialog;

	RemoveParticipantCallback(RemoveParticipantClickListener listener, Dialog dialog)
	{
		super();
		clickListener = listener;
		this.dialog = dialog;
	}

	@Override
	public void done(boolean successful)
	{
		// The null check guards the dismiss, and the dialog closes whether or not the removal
		// succeeded.
		if (dialog != null)
			dialog.dismiss();
		// The error toast uses the activity that started the removal, reached through
		// clickListener.
		if (!successful)
			Dialogs.showDefaultErrorToast((Context) clickListener.activity);
	}
}
