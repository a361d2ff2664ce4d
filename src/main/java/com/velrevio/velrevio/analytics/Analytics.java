/*
 * Static entry points for analytics: init hands the Context to the HitTracker instance, and the
 * track methods post screens, events or events with values onto the shared bus. Null screens or
 * events are dropped silently instead of being posted.
 */
package com.velrevio.velrevio.analytics;

import android.content.Context;

import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.analytics.event.EventValues;
import com.velrevio.velrevio.analytics.hits.HitTracker;
import com.velrevio.velrevio.events.BusProvider;

import java.util.HashMap;

public class Analytics {

    public static void init(Context context) {

        HitTracker.getInstance().init(context);
    }

    public static void trackScreen(final AnalyticsScreen screen) {

        if (screen != null) {
            BusProvider.getBus().post(screen);
        }
    }

    public static void trackEvent(final AnalyticsEvent event) {

        if (event != null) {
            BusProvider.getBus().post(event);
        }
    }

    public static void trackEventWithParams(final AnalyticsEvent event, final HashMap<String, Object> values) {

        if (event != null) {
            // A null map falls back to the plain event post, so subscribers receive the bare
            // AnalyticsEvent rather than an EventValues wrapper.
            if (values == null) {
                trackEvent(event);
            } else {
                BusProvider.getBus().post(new EventValues(event, values));
            }
        }
    }
}
