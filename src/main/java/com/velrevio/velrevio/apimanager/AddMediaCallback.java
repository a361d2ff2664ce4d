/*
 * Handles the server's reply to adding a profile photo. On success it logs an analytics event,
 * fills in a missing thumbnail from the media that was sent, and posts a MediaEvent on the bus. On
 * failure it reports an ADD_MEDIA error.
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

final class AddMediaCallback implements Callback<Media> {
    /**
     * The media as it was sent with the request, kept so its thumbnail can fill a gap in the
     * server's copy.
     */
    final Media media;

    AddMediaCallback(Media media) {
        this.media = media;
    }

    @Override
    public void success(Media media, Response response) {
        onMediaAdded(media, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ApiManager.reportError(RequestType.ADD_MEDIA, error);
    }

    public void onMediaAdded(Media media, Response response) {
        Analytics.trackEvent(AnalyticsEvent.USER_EDIT_PROFILE_PHOTO_ADDED);

        // When the returned media has no thumbnail, the locally held one is reused, so the posted
        // event still carries an image.
        if (media.getThumbnail() == null) {
            media.setThumbnail(this.media.getThumbnail());
        }

        BusProvider.getBus().post(
            new MediaEvent(RequestType.ADD_MEDIA, response.getStatus(), media)
        );
    }
}
