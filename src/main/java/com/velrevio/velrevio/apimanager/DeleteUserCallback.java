/*
 * Restarts the app to the walkthrough once the account-deletion call succeeds. A failure only
 * reports a DELETE_USER error and does not restart.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.engines.VelrevioUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DeleteUserCallback implements Callback<Void> {
    @Override
    public void success(Void aVoid, Response response) {
        onUserDeleted(aVoid, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.DELETE_USER, error);
    }

    public void onUserDeleted(Void aVoid, Response response) {
        VelrevioUtils.restartToWalkthrough();
    }
}
