/*
 * Completes a request for a page of winks, and both paths clear ApiManager.winksRequestPending.
 * Success posts a non-null response on the bus, while failure reports GET_WINKS.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.responsesmodels.WinksResponse;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.EmptyNotice;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class WinksCallback extends ApiCallback<WinksResponse> {
    /**
     * Paging cursor of the request; null means the first page.
     */
    final String cursor;

    WinksCallback(String cursor) {
        this.cursor = cursor;
    }

    @Override
    public void handleSuccess(WinksResponse response, Response raw) {
        ApiManager.winksRequestPending = false;

        // A null body still clears the pending flag but posts nothing, not even the EmptyNotice.
        if (response != null) {
            BusProvider.getBus().post(response);

            // On the first page (no cursor), an EmptyNotice follows the posted response.
            if (this.cursor == null) {
                BusProvider.getBus().post(new EmptyNotice());
            }
        }
    }

    @Override
    public void handleFailure(RetrofitError error) {
        ApiManager.winksRequestPending = false;

        ApiManager.reportError(RequestType.GET_WINKS, error);
    }
}
