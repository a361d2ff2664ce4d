/*
 * Drives the settings screens end to end through the helpers imported from SettingsSupport. setUp
 * signs in and keeps the profile id, and tearDown calls closeAll after every test. Each test opens
 * MainActivity on the CONFIGURATION tab or a SettingsActivity on a given page, taps rows and menu
 * items, then checks the local server's user record or recorded requests, the latest toast and
 * whether the screen finished. Saves are judged by flipping a switch and expecting the server's
 * stored boolean to be inverted, so the checks hold whatever the starting values are.
 */
package com.velrevio.velrevio.settings;

import static com.velrevio.velrevio.settings.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.FeedbackActivity;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.apimanager.ApiEndpoints;
import com.velrevio.velrevio.locationmanager.LocationEngine;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * The CONFIGURATION tab's app settings: push switches and mutual friends saved on the server, the
 * help, privacy and terms pages, feedback, rate app and invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * The signed-in profile id, used to read this user's record and requests from the server.
     */
    private String me;

    @Before
    public void setUp() {
        me = signIn();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * The click goes to the custom switch's inner container view found inside the row with
     * switchId.
     */
    private static void flip(Activity screen, int switchId) {
        screen.findViewById(switchId).findViewById(R.id.vw_custom_switch_container).performClick();
    }

    /**
     * A save counts as done once the screen starts finishing.
     */
    private static void waitFinishing(final Activity screen) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /**
     * Both feedback and app ratings land in this list; their "action" field tells them apart.
     */
    private static List<JsonObject> feedback() {
        return LocalServer.recorded("feedback");
    }

    @Test
    public void switchesChangedFromTheTabAreSavedOnTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the installed package a known version name for the version row to show.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.1";
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        tab.putExtra("selected_current_tab", "CONFIGURATION");
        MainActivity main = open(MainActivity.class, tab);
        tap(main, R.id.so_settings_app_settings);
        SettingsActivity screen = openStarted(main, SettingsActivity.class);
        assertNotNull(page(screen, AppSettingsFragment.class));
        // The version shown is the one the installed package declares.
        assertEquals(screen.getString(R.string.settings_app_settings_version) + " 2.4.1",
                ((TextView) screen.findViewById(R.id.tv_app_settings_version_name)).getText().toString());

        // Server values are read before flipping, so the inverted check works whichever way they
        // start.
        boolean messages = serverUser(me).get("push_message").getAsBoolean();
        boolean mutual = serverUser(me).get("show_mutual_friends").getAsBoolean();
        flip(screen, R.id.cs_notify_messages);
        flip(screen, R.id.cs_show_mutual_friends);
        // One save sends both changed switches; afterwards the screen finishes and the saved-data
        // toast is the latest.
        menu(screen, R.id.save_preferences);

        waitFinishing(screen);
        assertEquals(!messages, serverUser(me).get("push_message").getAsBoolean());
        assertEquals(!mutual, serverUser(me).get("show_mutual_friends").getAsBoolean());
        assertEquals(screen.getString(R.string.dialog_correctly_saved_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundLocationSyncNeitherClosesThePageNorLosesTheNextSave() {
        SettingsActivity screen = openSettings(AppSettingsFragment.class);
        // Toast count before the background sync, to show below that the sync adds none.
        int toasts = ShadowToast.shownToastCount();

        // The location engine's own sync answers while the page is open.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppPreferences.setHelperShown(HelperFlag.REQUEST_LOCATION_PERMISSIONS, true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Updates are started directly so the simulated location below reaches the engine.
        LocationEngine.getInstance().startLocationUpdates();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.39);
        here.setLongitude(2.17);
        here.setTime(System.currentTimeMillis());
        // Kept to notice by reference when the session's user object is replaced.
        final User before = SessionManager.getInstance().getUser();
        shadowOf(locations).simulateLocation(here);
        // The app has the server's answer once its session user is replaced by the synced one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reference comparison: any new User instance ends the wait, even one with equal
                // fields.
                return SessionManager.getInstance().getUser() != before;
            }
        });
        // The synced latitude must be within 0.001 of 41.39.
        assertEquals(41.39, serverUser(me).get("lat").getAsDouble(), 0.001);
        // The sync's answer must not be taken for a save: the page stays open and no toast is
        // added.
        assertFalse(screen.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A save after it still sends the switch that changed.
        boolean newFriends = serverUser(me).get("push_newfriend").getAsBoolean();
        flip(screen, R.id.cs_notify_new_friends);
        menu(screen, R.id.save_preferences);
        waitFinishing(screen);
        assertEquals(!newFriends, serverUser(me).get("push_newfriend").getAsBoolean());
    }

    @Test
    public void helpPrivacyAndTermsShowTheLocalServersPages() throws Exception {
        SettingsActivity screen = openSettings(AppSettingsFragment.class);

        tap(screen, R.id.sb_privacy_policy);
        assertNotNull(page(screen, PrivacyPolicyFragment.class));
        // Checks the URL the WebView last loaded and that the local server serves a page with this
        // title.
        assertPageShown(screen, ApiEndpoints.privacyUrl, "Privacy policy");
        // Home goes back to the app settings, not out of the screen.
        menu(screen, android.R.id.home);
        assertNotNull(page(screen, AppSettingsFragment.class));
        assertFalse(screen.isFinishing());

        tap(screen, R.id.sb_terms_of_use);
        assertPageShown(screen, ApiEndpoints.termsUrl, "Terms of use");
        menu(screen, android.R.id.home);

        // Help starts a new SettingsActivity instead of swapping the page in this one.
        tap(screen, R.id.sb_help);
        SettingsActivity help = openStarted(screen, SettingsActivity.class);
        assertNotNull(page(help, HelpFragment.class));
        assertPageShown(help, ApiEndpoints.faqUrl, "Help");
    }

    /**
     * Asserts the WebView's last loaded URL, then fetches that URL over HTTP and expects status
     * 200 and an h1 holding the title.
     */
    private static void assertPageShown(Activity screen, String url, String title) throws Exception {
        WebView web = (WebView) screen.findViewById(R.id.wv_container);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection c = http("GET", url, null);
        assertEquals(200, c.getResponseCode());
        assertTrue(body(c).contains("<h1>" + title + "</h1>"));
    }

    @Test
    public void feedbackReachesTheServerAndReturnsToTheAppSettings() {
        SettingsActivity screen = openSettings(AppSettingsFragment.class);
        tap(screen, R.id.sb_feedback);
        assertNotNull(page(screen, FeedbackFragment.class));

        ((EditText) screen.findViewById(R.id.et_feedback)).setText("  More people near the coast, please ");
        tap(screen, R.id.bt_feedback_send);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !feedback().isEmpty();
            }
        });
        JsonObject sent = feedback().get(0);
        assertEquals(me, sent.get("user").getAsString());
        assertEquals("feedback", sent.get("action").getAsString());
        assertEquals("More people near the coast, please", sent.get("message").getAsString());
        // After the send, the same screen goes back to the app settings page instead of finishing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(screen, AppSettingsFragment.class) != null;
            }
        });
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.settings_feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackActivityClosesOnceSentAndSendsNoBlankText() {
        FeedbackActivity screen = open(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        ((EditText) screen.findViewById(R.id.et_feedback)).setText("   ");
        tap(screen, R.id.bt_feedback_send);
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_feedback)).setText("Lovely app");
        tap(screen, R.id.bt_feedback_send);
        waitFinishing(screen);
        // Exactly one record, so the blank attempt sent nothing.
        assertEquals(1, feedback().size());
        assertEquals("Lovely app", feedback().get(0).get("message").getAsString());
    }

    @Test
    public void lowAppRatingWithACommentReachesTheServer() {
        SettingsActivity screen = openSettings(AppSettingsFragment.class);
        tap(screen, R.id.so_settings_rating_app);
        android.app.Dialog rate = dialog();
        android.view.ViewGroup stars = (android.view.ViewGroup) rate.findViewById(R.id.vw_stars_container);
        // Index 1 is the second star, which reaches the server as score 2.
        stars.getChildAt(1).performClick();
        ((com.velrevio.velrevio.views.CounterEditText) rate.findViewById(R.id.et_dialog_comments)).setText("Too few people");
        rate.findViewById(R.id.tv_dialog_ok).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !feedback().isEmpty();
            }
        });
        JsonObject sent = feedback().get(0);
        assertEquals("rateapp", sent.get("action").getAsString());
        assertEquals(2, sent.get("score").getAsInt());
        assertEquals("Too few people", sent.get("message").getAsString());
    }

    @Test
    public void inviteFriendsRecordsAnInvitationAndSharesItsText() {
        final SettingsActivity screen = openSettings(AppSettingsFragment.class);
        tap(screen, R.id.so_settings_invite_friends);
        // Two waits: first for the recorded invitation, then for the share chooser to be started
        // from either the application or the screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LocalServer.recorded("invitation").isEmpty();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                        || shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        // Takes the intent from whichever shadow holds one, checking the screen first.
        Intent share = shadowOf(screen).peekNextStartedActivity() != null ? shadowOf(screen).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String token = LocalServer.recorded("invitation").get(0).get("token").getAsString();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must contain the token the server recorded for the invitation.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(token));
    }

    @Test
    public void recreatedSettingsScreenKeepsOnePageOnItsBackStack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // Names the page class the settings screen opens with.
        intent.putExtra("fragment_instance_class_name", AppSettingsFragment.class.getName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        try {
            // Idling lets pending fragment work finish before the back stack is counted.
            idle();
            int pages = controller.get().getSupportFragmentManager().getBackStackEntryCount();
            assertEquals(1, pages);

            // Recreation restores the back stack, and the page must not be pushed onto it a second
            // time.
            controller.recreate();
            idle();
            SettingsActivity screen = controller.get();
            assertEquals("pages on the back stack after recreate", pages, screen.getSupportFragmentManager().getBackStackEntryCount());
            assertNotNull(page(screen, AppSettingsFragment.class));
            // Back leaves the screen instead of showing the same page again.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        } finally {
            // Taken down in finally because this controller was built here rather than through the
            // open helper.
            controller.pause().stop().destroy();
        }
    }
}
