/*
 * Handles the reply to moving a profile photo. Success logs the photo-moved event and posts a
 * MediaEvent for MOVE_MEDIA that carries the local media, with the destination as its label.
 * Failure reports a MOVE_MEDIA error.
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

final class MoveMediaCallback implements Callback<Void> {
    final Media media;
    /**
     * The destination the caller passed in; the Void response cannot supply it.
     */
    final String destination;

    MoveMediaCallback(Media media, String destination) {
        this.media = media;
        this.destination = destination;
    }

    @Override
    public void success(Void aVoid, Response response) {
        onMediaMoved(aVoid, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.MOVE_MEDIA, error);
    }

    public void onMediaMoved(Void aVoid, Response response) {
        Analytics.trackEvent(AnalyticsEvent.USER_EDIT_PROFILE_PHOTO_MOVED);

        MediaEvent mediaEvent = new MediaEvent(RequestType.MOVE_MEDIA, response.getStatus(), this.media);

        // The event constructor takes only type, status and media, so the destination reaches
        // subscribers through the label.
        mediaEvent.setLabel(this.destination);

        BusProvider.getBus().post(mediaEvent);
    }
}
