/*
 * Callback for requests whose outcome nobody needs: it takes the raw Response as the body and
 * discards both successes and failures, so no event is posted and no error is reported.
 */
package com.velrevio.velrevio.apimanager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class EmptyResponseCallback implements Callback<Response> {
    @Override
    public void success(Response object, Response response) {
        onResponse(object, response);
    }

    @Override
    public void failure(RetrofitError error) {
        // Failures are ignored
    }

    public void onResponse(Response object, Response response) {
        // The result is ignored
    }
}
