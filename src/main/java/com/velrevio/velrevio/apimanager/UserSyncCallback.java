/*
 * Applies the result of syncing user fields to the server. Success cancels the location stop
 * timer, replaces the session user, reopens the profile queue when a coordinate was synced, posts
 * wink info and a WarmupEvent, then acts when dating mode differs from the stored setting. Failure
 * reports SYNC_USER and, if the network is connected, starts the location stop timer.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.LocationStopTimer;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.DoneNotice;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.locationmanager.LocationEngine;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UserSyncCallback implements Callback<User> {
    /**
     * Names of the fields sent in this sync; "lon" or "lat" among them clears the profile queue's
     * exhausted flag.
     */
    final String[] userFields;

    UserSyncCallback(String[] userFields) {
        this.userFields = userFields;
    }

    @Override
    public void success(User user, Response response) {
        onUserSynced(user, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.SYNC_USER, error);

        // The timer is started only while the network reports a connection; offline failures leave
        // it alone.
        if (NetworkMonitor.getInstance().isConnected()) {
            LocationStopTimer.getInstance().start();
        }
    }

    public void onUserSynced(User myUser, Response response) {
        LocationStopTimer.getInstance().cancel();

        // Computed before replaceUser and onUserUpdated run, comparing the stored preference with
        // the server's value.
        boolean handleDatingModeStatus = false;

        if (myUser != null && AppPreferences.hasDatingModeSetting()) {
            // Example: the stored setting is enabled and the server says disabled, so the flag is
            // true and the block below clears the last collection users.
            handleDatingModeStatus = AppPreferences.isDatingModeEnabled() != myUser.isDatingModeEnabled();
        }

        SessionManager.getInstance().replaceUser(myUser);
        SessionManager.getInstance().onUserUpdated();

        if (this.userFields != null && this.userFields.length > 0) {
            for (String fieldName : this.userFields) {
                // One coordinate is enough to clear the exhausted flag, so the loop stops at the
                // first match; null or empty field lists skip it.
                if ("lon".equals(fieldName) || "lat".equals(fieldName)) {
                    SessionManager.getInstance().getProfileQueue().setExhausted(false);
                    break;
                }
            }
        }

        if (myUser != null && myUser.getWinkInfo() != null) {
            BusProvider.getBus().post(myUser.getWinkInfo());
        }

        BusProvider.getBus().post(
            new WarmupEvent(response.getStatus())
        );

        // myUser is non-null here, because the flag can only become true when it was.
        if (handleDatingModeStatus) {
            if (myUser.isDatingModeEnabled()) {
                LocationEngine.getInstance().startLocationUpdates();
            } else {
                AppPreferences.clearLastCollectionUsers();
            }

            // Set in both branches, before the DoneNotice, so subscribers of the notice see the
            // pending refresh.
            SessionManager.getInstance().setPendingRefresh(true);

            BusProvider.getBus().post(
                new DoneNotice()
            );
        }
    }
}
