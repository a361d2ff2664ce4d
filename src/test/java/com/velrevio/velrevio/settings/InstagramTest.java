/*
 * Exercises linking and unlinking Instagram from the edit-profile screen against the local server,
 * which serves an authorisation page with Allow and Deny links. Linking follows the page that
 * InstagramWebView loads and hands the redirect from Allow to the web view's client. It then
 * passes that activity's result back to the settings screen and waits for the session user and the
 * server to show the link. For unlinking, the account is first linked straight through the API,
 * and then the screen's disconnect dialog is confirmed. Each test signs in fresh in setUp, and
 * closeAll runs after it.
 */
package com.velrevio.velrevio.settings;

import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.settings.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.InstagramWebView;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

/**
 * Instagram from edit profile: linked through the local server's authorisation page, and unlinked.
 */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest {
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
     * Linked means the server's user has an instagram_id that is neither JSON null nor an empty
     * string; each check fetches the user again.
     */
    private static boolean linkedOnServer(String id) {
        return serverUser(id).has("instagram_id") && !serverUser(id).get("instagram_id").isJsonNull()
                && !serverUser(id).get("instagram_id").getAsString().isEmpty();
    }

    /**
     * The label is the on-screen sign of the state: the connect text when unlinked, the disconnect
     * text when linked.
     */
    private static String label(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_instagram_label)).getText().toString();
    }

    /** What a browser does with the authorisation page: follow "Allow" and return the redirect. */
    private static String allow(String pageUrl) throws Exception {
        // The Allow link's href is taken from the page HTML with a regular expression; it holds a
        // path, so it is requested against WWW_HOST.
        Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(body(http("GET", pageUrl, null)));
        assertTrue(allow.find());
        HttpURLConnection authorize = http("GET", "http://" + LocalServer.WWW_HOST + allow.group(1), null);
        // Authorising answers with a 302, and its Location header is the redirect a browser would
        // follow next.
        assertEquals(302, authorize.getResponseCode());
        return authorize.getHeaderField("Location");
    }

    @Test
    public void linksThroughTheAuthorisationPage() throws Exception {
        SettingsActivity screen = openSettings(EditProfileFragment.class);
        assertEquals(screen.getString(R.string.edit_profile_connect_instagram), label(screen));
        tap(screen, R.id.vw_instagram_container);

        // Robolectric records the started activity instead of running it, so the intent is taken
        // from the shadow and the activity is opened with it by hand.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InstagramWebView.class.getName(), started.intent.getComponent().getClassName());
        final InstagramWebView instagram = open(InstagramWebView.class, started.intent);
        final WebView web = (WebView) instagram.findViewById(R.id.wv_container);
        // The web view loads its first URL asynchronously; until it does, getLastLoadedUrl is
        // null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });

        String redirect = allow(shadowOf(web).getLastLoadedUrl());
        // A true result from shouldOverrideUrlLoading means the client handles the redirect itself
        // and finishes the activity with RESULT_OK.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertTrue(instagram.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(instagram).getResultCode());

        // The result is handed back to the settings screen as the platform would, which starts the
        // link on the app side.
        shadowOf(screen).receiveResult(started.intent, shadowOf(instagram).getResultCode(), shadowOf(instagram).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().getUser().hasInstagramLinked();
            }
        });
        // idle lets the label refresh after the session user changes.
        idle();
        assertTrue(linkedOnServer(me));
        assertEquals(screen.getString(R.string.edit_profile_disconnect_instagram), label(screen));
    }

    @Test
    public void deniedAuthorisationLoadsNormallyAndLinksNothing() throws Exception {
        SettingsActivity screen = openSettings(EditProfileFragment.class);
        tap(screen, R.id.vw_instagram_container);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        InstagramWebView instagram = open(InstagramWebView.class, started.intent);
        final WebView web = (WebView) instagram.findViewById(R.id.wv_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        Matcher deny = Pattern.compile("id=\"deny\" href=\"([^\"]+)\"").matcher(body(http("GET", shadowOf(web).getLastLoadedUrl(), null)));
        assertTrue(deny.find());

        // A false result leaves the web view to load the deny link as a normal page, so the
        // activity stays open and nothing is linked.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, deny.group(1)));
        assertFalse(instagram.isFinishing());
        assertFalse(linkedOnServer(me));
    }

    @Test
    public void unlinksAfterConfirming() throws Exception {
        // Linked before: the account was authorised through the page, and the app refreshed.
        HttpURLConnection url = http("GET", LocalServer.API_BASE + "/instagram/oauth_url", LocalServer.tokenFor(me));
        // The API answers with JSON, and the authorisation page address is read from its url
        // field.
        Matcher page = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(body(url));
        assertTrue(page.find());
        allow(page.group(1));
        // After setUser2, the test waits for the session user to report the link before opening
        // the screen, so the label starts as disconnect.
        ApiManager.setUser2();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().getUser().hasInstagramLinked();
            }
        });

        SettingsActivity screen = openSettings(EditProfileFragment.class);
        assertEquals(screen.getString(R.string.edit_profile_disconnect_instagram), label(screen));
        tap(screen, R.id.vw_instagram_container);
        // Tapping while linked asks for confirmation, and OK sends the unlink.
        dialog().findViewById(R.id.tv_dialog_ok).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the server and the session user must have dropped the link before the label
                // is checked.
                return !linkedOnServer(me) && !SessionManager.getInstance().getUser().hasInstagramLinked();
            }
        });
        idle();
        assertEquals(screen.getString(R.string.edit_profile_connect_instagram), label(screen));
    }
}
