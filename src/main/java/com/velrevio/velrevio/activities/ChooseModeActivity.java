/*
 * Lets the user pick between full dating mode and incognito mode, then waits for the server sync
 * of that choice before moving on. A tap sets the dating flag on the session user, shows a loading
 * dialog tinted for the choice, and calls ApiManager.setUser2 with the is_dating key. The outcome
 * comes back over the event bus, which is registered from onCreate to onDestroy. A WarmupEvent
 * opens the main screen if the session is still logged in, and a SYNC_USER ErrorResponse shows its
 * alert. Both handlers act only while the dialog is showing, which ties them to a request started
 * from this screen.
 */
package com.velrevio.velrevio.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.squareup.otto.Subscribe;

public class ChooseModeActivity extends BaseAppCompatActivity {

    /*
    * UI Controls
    * */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenLayout();
        setContentView(R.layout.activity_choose_mode);
        ViewUtils.setHeight(findViewById(R.id.iv_mode_full), (int) getResources().getDimension(R.dimen.ic_mode_full), true);
        ViewUtils.setHeight(findViewById(R.id.iv_mode_incognito), (int) getResources().getDimension(R.dimen.ic_mode_incognito), true);
        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.CHOOSE_GIRL_MODE);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog before the activity goes away keeps its window from
        // outliving the activity.
        super.onDestroy();
        unregisterEventBus();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void onFullModeClicked(final View view) {
        Analytics.trackEvent(AnalyticsEvent.CHOOSE_MODE_FULL);
        setDatingMode(true);
    }

    public void onIncognitoModeClicked(final View view) {
        Analytics.trackEvent(AnalyticsEvent.CHOOSE_MODE_INCOGNITO);
        setDatingMode(false);
    }

    private void setDatingMode(boolean dateMode) {
        User user = SessionManager.getInstance().getUser();
        if (user != null) {
            // Blue marks full mode and pink marks incognito; with no session user nothing is shown
            // or sent.
            progressDialog = Dialogs.createResourceDialog(this, dateMode ? R.color.blue : R.color.pink);
            progressDialog.show();
            user.setIsDatingModeEnabled(dateMode);
            // Passes only the is_dating key, matching the flag changed on the line above; the
            // reply arrives through the bus handlers below.
            ApiManager.setUser2(new String[]{"is_dating"});
        }
    }

    private void openMainScreen() {
        NavigationUtils.startActivityAndFinish(this, MainActivity.class, true);
    }

    /**
     * **************************************************************************************************
     * Bus events
     * **************************************************************************************************
     */

    @Subscribe
    public void onSyncUser(final WarmupEvent event) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            if (SessionManager.getInstance().isLoggedIn()) {
                openMainScreen();
            }
        }
    }

    @Subscribe
    public void onApiError(final ErrorResponse error) {
        // Errors from other request types are ignored here, even while the dialog is up.
        if (error.getRequestType() == RequestType.SYNC_USER) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                error.showAlert(this);
            }
        }
    }
}
