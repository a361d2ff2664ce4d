/*
 * Tests analytics hits by reading the sent hits of the newest tracker in
 * GoogleAnalytics.getInstance, taking the count before an action and slicing the list after it so
 * hits left by earlier tests in the same JVM are ignored. hasHit matches a hit against alternating
 * key and value pairs. The sign-in tests run against the local server started in setUp, and the
 * referrer tests deliver an install-referrer broadcast to the app and then look at what sign-in
 * sends or what preferences saved.
 */
package com.velrevio.velrevio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.ChooseModeActivity;
import com.velrevio.velrevio.activities.Walkthrough;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.testsupport.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * Analytics hits as the Google Analytics stand-in records them, and the install referrer's utm
 * values sent at sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Used to send broadcasts and, through its shadow, to read the activities the app started.
     */
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /** The hits the app's tracker has sent since the given count. */
    private static List<Map<String, String>> hitsSince(int count) {
        // Expects at least one tracker; the newest is taken as the app's.
        List<Tracker> trackers = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTrackers();
        List<Map<String, String>> hits = trackers.get(trackers.size() - 1).getSentHits();
        // subList is a view from the old count to the end: with before = 5 and 7 hits now, entries
        // 5 and 6 are returned.
        return hits.subList(count, hits.size());
    }

    private static int hitCount() {
        List<Tracker> trackers = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTrackers();
        // Gives 0 when no tracker has been created yet, so the first test to run still gets a
        // valid starting count.
        return trackers.isEmpty() ? 0 : trackers.get(trackers.size() - 1).getSentHits().size();
    }

    /**
     * keyValues alternates key and expected value; a hit matches when every pair agrees, e.g.
     * ("&t","event","&ea","Login") needs hit.get("&t") to be "event" and hit.get("&ea") to be
     * "Login". An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static boolean hasHit(List<Map<String, String>> hits, String... keyValues) {
        for (Map<String, String> hit : hits) {
            boolean all = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                // equals is called on the expected value, so a key the hit lacks gives null and a
                // mismatch rather than a NullPointerException; &= keeps checking the remaining
                // pairs.
                all &= keyValues[i + 1].equals(hit.get(keyValues[i]));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signInRecordsItsEventsAndTheNextScreen() {
        int before = hitCount();
        ActivityController<Walkthrough> walkthrough = Robolectric.buildActivity(Walkthrough.class).setup();
        walkthrough.get().findViewById(R.id.bt_fb_login).performClick();
        final Intent[] next = new Intent[1];
        // Polls because sign-in completes asynchronously; each getNextStartedActivity call takes
        // one intent off the list, so earlier starts are skipped until ChooseModeActivity appears.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null && ChooseModeActivity.class.getName().equals(next[0].getComponent().getClassName());
            }
        });
        // Building the next screen from the intent the app sent is what produces the
        // ChooseGirlMode screenview checked below.
        ActivityController<ChooseModeActivity> chooseMode = Robolectric.buildActivity(ChooseModeActivity.class, next[0]).setup();

        List<Map<String, String>> hits = hitsSince(before);
        assertTrue(hasHit(hits, "&t", "event", "&ec", "Walkthrough", "&ea", "Login"));
        assertTrue(hasHit(hits, "&t", "event", "&ec", "User", "&ea", "Login", "&el", "NewUser"));
        assertTrue(hasHit(hits, "&t", "screenview", "&cd", "ChooseGirlMode"));
        chooseMode.pause().stop().destroy();
        walkthrough.pause().stop().destroy();
    }

    @Test
    public void eventParametersDoNotStickToLaterSendsOfTheEvent() {
        int before = hitCount();
        HashMap<String, Object> reward = new HashMap<>();
        reward.put("label", "RewardSuggest");
        Analytics.trackEventWithParams(AnalyticsEvent.INVITE, reward);
        Analytics.trackEvent(AnalyticsEvent.INVITE);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Map<String, String>> hits = hitsSince(before);
        // Exactly two hits: one per call, nothing duplicated.
        assertEquals(2, hits.size());
        assertEquals("RewardSuggest", hits.get(0).get("&el"));
        assertEquals("Clicked", hits.get(1).get("&ea"));
        // The label given to the first send must not carry over to the plain second send.
        assertFalse(hits.get(1).containsKey("&el"));
    }

    @Test
    public void installReferrerUtmValuesAreSentAtSignIn() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        referrer.setPackage(app.getPackageName());
        // The referrer extra is URL-encoded, so the receiver has to decode it before splitting it
        // into utm pairs.
        referrer.putExtra("referrer", URLEncoder.encode(
                "utm_source=newsletter&utm_medium=email&utm_campaign=spring&utm_term=dates&utm_content=banner", "UTF-8"));
        app.sendBroadcast(referrer);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The local server records each login request body, read back below.
        AppTestSupport.signIn();
        List<JsonObject> logins = LocalServer.recorded("login");
        JsonObject login = logins.get(logins.size() - 1);
        assertEquals("spring", login.get("campaign").getAsString());
        // utm_source is expected to arrive under "advertiser" and utm_campaign under "campaign",
        // while the other utm values keep their names.
        assertEquals("newsletter", login.get("advertiser").getAsString());
        assertEquals("email", login.get("utm_medium").getAsString());
        assertEquals("dates", login.get("utm_term").getAsString());
        assertEquals("banner", login.get("utm_content").getAsString());
    }

    @Test
    public void aReferrerWithABrokenPercentEscapeIsIgnored() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        referrer.setPackage(app.getPackageName());
        // "%of" is not a valid percent escape, so URL decoding this value fails.
        referrer.putExtra("referrer", "utm_source=newsletter&utm_campaign=50%off");
        app.sendBroadcast(referrer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A referrer that cannot be decoded saves nothing.
        assertFalse(AppPreferences.getReferrerData().hasSource());
    }
}
