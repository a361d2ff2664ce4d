/*
 * Plain stand-in for the Facebook Android SDK (service not rebuilt): app events; logged events are
 * kept in memory and sent nowhere.
 */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        loggedEvents.add(eventName);
    }

    /**
     * The events logged so far, oldest first.
     */
    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<String>(loggedEvents);
        }
    }
}
