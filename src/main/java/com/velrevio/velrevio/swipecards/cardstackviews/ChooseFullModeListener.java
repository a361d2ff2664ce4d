/*
 * Handles the confirm tap that switches an incognito user to full mode: it logs the event, shows a
 * loading dialog, sets the local dating flag and calls ApiManager.setUser2.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.session.SessionManager;

class ChooseFullModeListener implements View.OnClickListener {


    final IncognitoFragment owner;

    ChooseFullModeListener(IncognitoFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.trackEvent(AnalyticsEvent.CHOOSE_MODE_FULL_FROM_DISCOVERY);
        // The dialog is stored on the owner so IncognitoFragment can dismiss it when a WarmupEvent
        // or a SYNC_USER ErrorResponse arrives.
        owner.loadingDialog = Dialogs.createResourceDialog(owner.getContext(), R.color.blue);
        owner.loadingDialog.show();
        // The local user is updated before the API call, which is given only the "is_dating" field
        // name.
        SessionManager.getInstance().getUser().setIsDatingModeEnabled(true);
        ApiManager.setUser2(new String[]{"is_dating"});
    }
}
