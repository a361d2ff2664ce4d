package com.velrevio.velrevio;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.velrevio.velrevio.engines.FriendsManager;
import com.velrevio.velrevio.engines.NotificationsEngine;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.session.SessionManager;
import com.facebook.FacebookSdk;

/**
 * The application: holds the process-wide context and does the start-up set-up (database,
 * Facebook, session, stored user, bus subscribers that live as long as the app).
 */
public class Velrevio extends Application {

    private static Velrevio instance;

    /**
     * The bus and the singletons outlive an Application instance where the host creates several
     * in one process (Robolectric), so they are registered once.
     */
    private static boolean subscribersRegistered = false;

    public static Velrevio getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Chat, ChatEvent, ChatParticipant and Friend tables
        ActiveAndroid.initialize(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        SessionManager.getInstance().setContext(this);

        // Singletons that subscribe for the whole life of the app
        if (!subscribersRegistered) {
            subscribersRegistered = true;
            BusProvider.getBus().register(FriendsManager.getInstance());
            BusProvider.getBus().register(NotificationsEngine.getInstance());
        }

        VelrevioUtils.initializeApp();
    }
}
