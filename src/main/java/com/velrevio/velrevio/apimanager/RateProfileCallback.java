/*
 * Completes a profile rating. A success status releases the queued like request, records the
 * profile as recent, stores and posts wink info, and on a match tracks analytics and broadcasts a
 * redirect with the profile and chat id. Any other status only calls onCallFinished. In both cases
 * a TextEvent with the status, profile id and rate type follows. On failure it reports the error
 * with details, then either releases the request or finishes it, depending on the code.
 */
package com.velrevio.velrevio.apimanager;

import android.os.Bundle;

import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.responsesmodels.RateResponse;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.TextEvent;
import com.velrevio.velrevio.models.WinkInfo;
import com.velrevio.velrevio.profiles.LikeRequest;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class RateProfileCallback extends ApiCallback<RateResponse> {
    /**
     * The queued like request; when it is null, neither the rate queue nor onCallFinished is
     * touched.
     */
    final LikeRequest callback;
    final ProfileInterface profile;
    /**
     * Goes into the recent-profiles record and the TextEvent; the value "date_request" also
     * switches error reporting to SEND_DATE_REQUEST.
     */
    final String rateType;
    /**
     * Used only in the failure details map, next to the profile id.
     */
    final RateType rating;

    RateProfileCallback(LikeRequest callback, ProfileInterface profile, String rateType, RateType rating) {
        this.callback = callback;
        this.profile = profile;
        this.rateType = rateType;
        this.rating = rating;
    }

    @Override
    protected void handleSuccess(RateResponse response, Response raw) {
        int code = raw.getStatus();
        // A reply reaching this method can still carry a status that ErrorHandler rejects; that
        // case calls onCallFinished instead of releasing the request from the rate queue.
        if (ErrorHandler.isSuccessCode(code)) {
            if (callback != null) {
                SessionManager.getInstance().getRateQueue().release(callback);
            }

            AppPreferences.addRecentProfile(this.profile, this.rateType);

            WinkInfo winkInfo = response.getWinkInfo();
            // Stored in the session even when null, whereas only a non-null value is posted on the
            // bus.
            SessionManager.getInstance().setWinkInfo(winkInfo);

            if (winkInfo != null) {
                BusProvider.getBus().post(winkInfo);
            }

            if (response.isMatch()) {
                Analytics.trackEvent(AnalyticsEvent.CHAT_CREATE_DATE);

                Bundle bundle = new Bundle();
                bundle.putParcelable("profile_interface", this.profile);
                bundle.putString("chat_id", response.getChatId());

                // The bundle carries the rated profile under "profile_interface" and the new chat
                // id under "chat_id" for the receiver of this broadcast action.
                VelrevioUtils.sendBroadcast("local_broadcast_action.redirect_to_boom", bundle);
            }
        } else {
            if (callback != null) {
                callback.onCallFinished();
            }
        }

        // Posted for success and non-success statuses alike, with the raw status as its code.
        BusProvider.getBus().post(
            new TextEvent(
                code,
                this.profile.getProfileId(),
                this.rateType
            )
        );
    }

    @Override
    protected void handleFailure(RetrofitError error) {
        int code = ApiManager.getErrorCode(error);
        String profileId = this.profile != null ? this.profile.getProfileId() : null;

        // The details stay empty when the profile id is unknown, so the rating is reported only
        // together with an id.
        HashMap<String, Object> details = new HashMap<>();
        if (profileId != null) {
            details.put("profile_id", profileId);
            details.put("rate", this.rating);
        }

        RequestType requestType = RequestType.RATE_PROFILE;

        if ("date_request".equals(this.rateType)) {
            requestType = RequestType.SEND_DATE_REQUEST;
        }

        ApiManager.reportErrorWithDetail(requestType, error, details);

        if (callback != null) {
            // For 403, 404 or 429 with a known profile id, the request is released and the method
            // returns without onCallFinished. Any other code, or one of these without an id, falls
            // through to onCallFinished. Example: 404 for a profile with an id releases the
            // request; 500 finishes it.
            switch (code) {
                case 403:
                case 404:
                case 429:
                    if (profileId != null) {
                        SessionManager.getInstance().getRateQueue().release(callback);
                        return;
                    }
                    break;
                default:
                    break;
            }
            callback.onCallFinished();
        }
    }
}
