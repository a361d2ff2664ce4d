/*
 * Completion handler for a request that adds advisors to a chat. It first closes the loading
 * dialog, then shows an error toast on failure or records an analytics event on success. Finally
 * it reports the outcome to the optional state listener.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.engines.StateListener;
import com.velrevio.velrevio.session.SessionManager;

import java.util.HashMap;

class AddAdvisorsCallback implements WSRequestStanza.WSRequestStanzaCallback {

	final ChatDispatcher dispatcher;
	final LoadingDialog loadingDialog;
	final String[] advisorIds;
	final StateListener listener;

	AddAdvisorsCallback(ChatDispatcher dispatcher, LoadingDialog loadingDialog, String[] advisorIds, StateListener listener)
	{
		super();
		this.dispatcher = dispatcher;
		this.loadingDialog = loadingDialog;
		this.advisorIds = advisorIds;
		this.listener = listener;
	}

	@Override
	public void done(boolean successful)
	{
		if (loadingDialog != null)
			loadingDialog.dismiss();
		if (!successful)
		{
			Dialogs.showDefaultErrorToast(SessionManager.getInstance().getContext());
		}
		else
		{
			HashMap<String, Object> params = new HashMap<>();
			params.put("label", "Complete");
			// The analytics value is the number of advisors requested; for example, three ids give
			// 3.
			params.put("value", Integer.valueOf(advisorIds.length));
			Analytics.trackEventWithParams(AnalyticsEvent.CHAT_ADD_ADVISORS, params);
		}
		// The listener is told the result on both success and failure, after the dialog is gone.
		if (listener != null)
			listener.onValueChanged(successful);
	}
}
