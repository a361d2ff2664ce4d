/*
 * Click handler that removes one participant from a chat. It logs an analytics event, shows a
 * progress dialog that names the participant, and sends a remove-participants request through
 * ChatDispatcher with a callback that receives the dialog.
 */
package com.velrevio.velrevio.chatengine.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSRemoveParticipantsRequestStanza;
import com.velrevio.velrevio.dialogs.Dialogs;

class RemoveParticipantClickListener implements View.OnClickListener {

	final ChatDispatcher dispatcher;
	final Activity activity;
	final ChatParticipant participant;

	RemoveParticipantClickListener(ChatDispatcher dispatcher, Activity activity, ChatParticipant participant)
	{
		super();
		this.dispatcher = dispatcher;
		this.activity = activity;
		this.participant = participant;
	}

	@Override
	public void onClick(View view)
	{
		// The event is logged on every click, before the request goes out, so it counts attempts
		// rather than completed removals.
		Analytics.trackEvent(AnalyticsEvent.CHAT_REMOVE_ADVISOR);
		// The participant's name fills the placeholder in the dialog title.
		Dialog dialog = Dialogs.createTitledCountDialog((Context) activity, activity.getString(R.string.chat_advisors_removing_dialog, participant.getName()), activity.getString(R.string.dialog_loading_msg), R.color.pink);
		if (dialog != null)
			dialog.show();
		// Chat id and profile id both come from the same participant. The dialog shown above is
		// dismissed by RemoveParticipantCallback.
		dispatcher.send(new WSRemoveParticipantsRequestStanza(participant.getChatId(), new RemoveParticipantCallback(this, dialog), participant.getProfileId()));
	}
}
