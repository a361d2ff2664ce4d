/*
 * Handles the reply to reporting a profile. A success status posts a BareEvent with the code, any
 * other status goes to ErrorHandler.handleErrorCode as REPORT_PROFILE, and transport failures are
 * reported through ApiManager.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.BareEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ReportCallback implements Callback<Response> {
    @Override
    public void success(Response object, Response response) {
        onReportSent(object, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.REPORT_PROFILE, error);
    }

    public void onReportSent(Response object, Response response) {
        int code = response.getStatus();

        // The status is checked again here, because a reply reaching success can still carry a
        // code that ErrorHandler does not accept.
        if (ErrorHandler.isSuccessCode(code)) {
            BusProvider.getBus().post(
                new BareEvent(code)
            );
        } else {
            ErrorHandler.getInstance().handleErrorCode(RequestType.REPORT_PROFILE, code);
        }
    }
}
