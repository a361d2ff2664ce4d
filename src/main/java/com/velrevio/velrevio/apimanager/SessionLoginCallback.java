/*
 * Applies the result of a session login. Each reply bumps the session count, calls onUserUpdated
 * and replaces the stored user. A success status then clears syncing, tracks a new or returning
 * login, logs a registration event to Facebook and starts the session, while any other status
 * disables chat. An AuthSourceEvent with the status and SESSION source is posted last, and
 * transport failures are only reported.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.AuthSource;
import com.velrevio.velrevio.events.payloads.AuthSourceEvent;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SessionLoginCallback implements Callback<User> {
    @Override
    public void success(User user, Response response) {
        onSessionLogin(user, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.SESSION_LOGIN, error);
    }

    public void onSessionLogin(User user, Response response) {
        int code = response.getStatus();

        AppPreferences.incrementNumSessions();

        // Here onUserUpdated runs before replaceUser, the opposite order from the user-sync
        // callback.
        SessionManager.getInstance().onUserUpdated();
        SessionManager.getInstance().replaceUser(user);

        if (ErrorHandler.isSuccessCode(code)) {
            SessionManager.getInstance().setSyncing(false);

            // Status 201 marks a newly created account; any other accepted code, such as 200,
            // counts as a returning user.
            if (code == 201) {
                Analytics.trackEvent(AnalyticsEvent.USER_LOGIN_NEW_USER);
            } else {
                Analytics.trackEvent(AnalyticsEvent.USER_LOGIN_RETURNING_USER);
            }

            FacebookEngine.getInstance().logEvent("fb_mobile_complete_registration");

            SessionManager.getInstance().startSession();
        } else {
            SessionManager.getInstance().setChatEnabled(false);
        }

        // Posted after the session has been started or chat disabled, so subscribers see the
        // settled state.
        BusProvider.getBus().post(
            new AuthSourceEvent(code, AuthSource.SESSION)
        );
    }
}
