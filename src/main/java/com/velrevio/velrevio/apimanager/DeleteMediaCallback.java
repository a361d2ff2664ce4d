/*
 * Handles the reply to deleting a profile photo. Success logs the photo-removed analytics event
 * and posts a MediaEvent with DELETE_MEDIA, the HTTP status and the deleted media, while failure
 * reports a DELETE_MEDIA error.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.MediaEvent;
import com.velrevio.velrevio.models.Media;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DeleteMediaCallback implements Callback<Void> {
    /**
     * The body type is Void, so this locally held media is the only record of which item was
     * deleted, and it is what the posted event carries.
     */
    final Media media;

    DeleteMediaCallback(Media media) {
        this.media = media;
    }

    @Override
    public void success(Void aVoid, Response response) {
        onMediaDeleted(aVoid, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.DELETE_MEDIA, error);
    }

    public void onMediaDeleted(Void aVoid, Response response) {
        Analytics.trackEvent(AnalyticsEvent.USER_EDIT_PROFILE_PHOTO_REMOVED);

        BusProvider.getBus().post(
            new MediaEvent(RequestType.DELETE_MEDIA, response.getStatus(), this.media)
        );
    }
}
