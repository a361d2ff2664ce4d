/*
 * Posts the user returned after unlinking Instagram in a UserPayload. Failures report
 * UNBIND_INSTAGRAM.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.UserPayload;
import com.velrevio.velrevio.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UnbindInstagramCallback implements Callback<User> {
    @Override
    public void success(User user, Response response) {
        onUserUpdated(user, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.UNBIND_INSTAGRAM, error);
    }

    public void onUserUpdated(User user, Response response) {
        // The session's stored user is not replaced here; only bus subscribers receive the updated
        // user.
        BusProvider.getBus().post(
            new UserPayload(user)
        );
    }
}
