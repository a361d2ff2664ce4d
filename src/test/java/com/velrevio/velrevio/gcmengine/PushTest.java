/*
 * Runs the push path under Robolectric against the local server, with Google Play services
 * reported as present by the PlayServicesInstalled shadow. setUp starts the server, resets the
 * per-process registration attempt count and creates the listener service once. push builds a
 * receive intent from the configured sender id and the given key/value extras and starts the
 * service with a new start id each time. awaitNotification polls the NotificationManager shadow
 * and then requires exactly one notification, so a test that sends two pushes also proves one of
 * them was held back.
 */
package com.velrevio.velrevio.gcmengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.views.TabBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * Push: the token reaches the server at sign-in; a message handed to the listener service shows
 * its notification, filtered by the user's push switches, and its tap opens the right screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.PlayServicesInstalled.class)
public class PushTest {

    /** The device has Google Play services, which the emulated one lacks. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServicesInstalled {
        /**
         * Answers SUCCESS for any context, so code that checks for Play services goes ahead.
         */
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private Application app;
    private NotificationManager notifications;
    private ServiceController<CustomGcmListenerService> listener;
    /**
     * Incremented before each start, so every command gets a distinct id starting at 1.
     */
    private int startId;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // A new process has made no registration attempt yet.
        NotificationHelper.resetRegistrationAttempts();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        listener = Robolectric.buildService(CustomGcmListenerService.class).create();
    }

    /** A message as the GCM receiver hands it to the listener service: key, value, key, value... */
    private void push(String... data) {
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE);
        intent.putExtra("from", app.getString(R.string.gcm_sender_id));
        // Extras are read two at a time as key then value; the argument count must be even.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // withIntent hands this intent to the next onStartCommand call on the already created
        // service.
        listener.withIntent(intent).startCommand(0, ++startId);
    }

    private android.app.Notification awaitNotification() {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        List<android.app.Notification> shown = shadowOf(notifications).getAllNotifications();
        // The wait ends at the first notification; any extra one still fails here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void signInRegistersAndSendsThePushTokenToTheServer() {
        AppTestSupport.signIn();
        final String me = SessionManager.getInstance().getUser().getProfileId();
        // A valid token starts with "local-gcm-", the sender id and a colon.
        final String prefix = "local-gcm-" + app.getString(R.string.gcm_sender_id) + ":";
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Runs any started services on every poll, so work handed to a service can finish
                // before the token is read.
                AppTestSupport.runStartedServices();
                JsonElement token = LocalServer.user(me).get("push_token");
                // A missing token, a JSON null or a token without the prefix keeps the wait going.
                return token != null && !token.isJsonNull() && token.getAsString().startsWith(prefix);
            }
        });
    }

    @Test
    public void matchPushOpensItsChatOverTheChatsTabAndReportsTheTap() throws Exception {
        AppTestSupport.signIn();
        // Type "1" carries a chat id and a track id, and both are checked after the tap.
        push("type", "1", "message", "Alex likes you too", "chat", "c-match-1", "user", "2001", "track", "trk-42");

        android.app.Notification shown = awaitNotification();
        assertEquals(app.getString(R.string.notifications_boom_title),
                shown.extras.getString(NotificationCompat.EXTRA_TITLE));

        // Drains the activities already started, so only those started by the tap are counted
        // below.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities started before the tap
        }
        // Sending the notification's PendingIntent plays the user's tap.
        shown.contentIntent.send();
        Map<String, Intent> started = new HashMap<>();
        // Collected by class name; exactly two are expected, the chat and the main screen.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        assertEquals(2, started.size());
        assertEquals("c-match-1", started.get(ChatActivity.class.getName()).getStringExtra("chat_id"));
        Intent main = started.get(MainActivity.class.getName());

        AppTestSupport.runStartedServices();
        // The main screen is built from the intent the tap started, so its extras decide which tab
        // opens.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        try {
            assertEquals("CHATS", ((TabBarView) screen.get().findViewById(R.id.tabs)).getCurrentFragmentTag());
            AppTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<JsonObject> tracked = LocalServer.recorded("track_push");
                    // Exactly one track_push record, carrying the push's "trk-42".
                    return tracked.size() == 1 && "trk-42".equals(tracked.get(0).get("track").getAsString());
                }
            });
        } finally {
            // Taken down in finally so the activity does not outlive the test.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void switchedOffMessagesAreNotShownButDateRequestsAre() {
        AppTestSupport.signIn();
        // Only the messages switch is turned off, on the session's user object.
        SessionManager.getInstance().getUser().setNotifyMessages(false);

        // The type "2" chat message falls under the switched-off setting; the type "3" push from
        // user 2004 is expected to be the only one shown.
        push("type", "2", "message", "hi there", "chat", "c-date-1", "ctype", "0", "role", "0", "uname", "Alex");
        push("type", "3", "message", "Riley sent you a wink", "user", "2004");

        android.app.Notification shown = awaitNotification();
        // The text identifies the single notification as the second push's.
        assertEquals("Riley sent you a wink", shown.extras.getString(NotificationCompat.EXTRA_TEXT));
    }
}
