/*
 * Restarts the app to the walkthrough whatever the outcome, since success and failure both call
 * VelrevioUtils.restartToWalkthrough. A failure is not reported.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.engines.VelrevioUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class RestartCallback implements Callback<Void> {
    @Override
    public void success(Void aVoid, Response response) {
        onSuccess(aVoid, response);
    }

    @Override
    public void failure(RetrofitError error) {
        VelrevioUtils.restartToWalkthrough();
    }

    public void onSuccess(Void aVoid, Response response) {
        VelrevioUtils.restartToWalkthrough();
    }
}
