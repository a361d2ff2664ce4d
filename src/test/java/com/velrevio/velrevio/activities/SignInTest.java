/*
 * Walks the sign-in flow from the launcher through the walkthrough, the mode choice and the main
 * screen against the local server, checking which activity the app starts next and what the server
 * recorded. Accounts are made by AppTestSupport.signIn; returningUser then ends only the app's
 * session, so a later login finds an account the server already knows. Server-side faults, a ban
 * or a forgotten session, are set on LocalServer before the tap that reaches the server. Every
 * test starts the server first, and closeAll afterwards destroys the activities opened through
 * ScreenSupport and stops their services.
 */
package com.velrevio.velrevio.activities;

import static com.velrevio.velrevio.activities.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.apimanager.ApiEndpoints;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.settings.AppSettingsFragment;
import com.velrevio.velrevio.settings.SettingsActivity;
import com.velrevio.velrevio.testsupport.AppTestSupport;
import com.velrevio.velrevio.views.TabBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import localserver.LocalServer;

/**
 * The start: the launcher, sign-in with the Facebook stand-in's account (new and returning user,
 * refused), the mode choice, the terms page, a restart, logout and a session the server no longer
 * knows.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Only the server is started here; tests that need a signed-in user call signIn themselves, so
     * the new-user test starts with no account.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private static TextView loginButton(Activity walkthrough) {
        return (TextView) walkthrough.findViewById(R.id.bt_fb_login);
    }

    /**
     * Profile id of the session's user, the id the server stores the account under.
     */
    private static String me() {
        return SessionManager.getInstance().getUser().getProfileId();
    }

    /** Signs in once (the account then exists) and ends the app's session, as a logout does. */
    private static String returningUser() {
        AppTestSupport.signIn();
        String me = me();
        // The id is read before the reset, which ends the session it comes from.
        SessionManager.getInstance().resetSession(RuntimeEnvironment.getApplication());
        return me;
    }

    @Test
    public void newUserChoosesIncognitoModeThenMainShowsFriendsDiscoveryAndSettings() throws Exception {
        // launch opens the activity named by the package's launch intent, the walkthrough here.
        Activity walkthrough = launch();
        tap(loginButton(walkthrough));

        // next waits for the started intent, asserts its class and opens it; by then the
        // walkthrough has finished itself.
        Activity chooseMode = next(ChooseModeActivity.class);
        assertTrue(walkthrough.isFinishing());
        tap(chooseMode.findViewById(R.id.iv_mode_incognito));

        MainActivity main = next(MainActivity.class);
        // The choice reaches the server: is_dating is false for incognito.
        assertFalse(LocalServer.user(me()).get("is_dating").getAsBoolean());
        TabBarView tabs = (TabBarView) main.findViewById(R.id.tabs);
        // Incognito shows three tabs with FRIENDS first and selected; CHATS is absent, so its
        // position is -1.
        assertEquals(3, tabs.getChildCount());
        assertEquals(0, tabs.getTabPosition("FRIENDS"));
        assertEquals(-1, tabs.getTabPosition("CHATS"));
        assertEquals("FRIENDS", tabs.getCurrentFragmentTag());
    }

    @Test
    public void returningUserGoesStraightToTheMainScreen() throws Exception {
        // The account exists but the app's session is gone, so the tap below logs in again.
        returningUser();
        Activity walkthrough = launch();
        tap(loginButton(walkthrough));

        next(MainActivity.class);
        // Two logins recorded: one from returningUser's signIn and one from the tap; a known user
        // skips the mode choice.
        assertEquals(2, LocalServer.recorded("login").size());
    }

    @Test
    public void refusedSignInShowsItsAlertAndEnablesTheButtonAgain() throws Exception {
        // returningUser gives the id that is banned; the ban is set before launch so the coming
        // login is refused.
        LocalServer.ban(returningUser(), true);
        Activity walkthrough = launch();
        TextView button = loginButton(walkthrough);
        tap(button);

        Dialog alert = shownDialog();
        assertEquals(walkthrough.getString(R.string.login_banned_user_error_title), dialogTitle(alert));
        // After the refusal the button is enabled again with its original label, nobody is signed
        // in and no activity is started.
        assertTrue(button.isEnabled());
        assertEquals(walkthrough.getString(R.string.walkthrough_button_facebook_login), button.getText().toString());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertNull(shadowOf(walkthrough).getNextStartedActivity());
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        Activity walkthrough = launch();
        TextView terms = (TextView) walkthrough.findViewById(R.id.tv_terms_of_user);
        Spanned text = (Spanned) terms.getText();
        // Two clickable spans in text order: the first covers the terms text, the second the
        // privacy text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Terms of Use", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Calls the span's handler directly, as a tap on its text would.
        links[0].onClick(terms);

        WebViewActivity page = next(WebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.wv_container);
        // The web view loaded exactly ApiEndpoints.termsUrl.
        assertEquals(ApiEndpoints.termsUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void restartWhileSignedInOpensTheMainScreen() throws Exception {
        AppTestSupport.signIn();
        // The process starts again: the session comes back from what the app stored.
        SessionManager.getInstance().setUser(null);
        ((Velrevio) RuntimeEnvironment.getApplication()).onCreate();

        // The walkthrough sees the restored session and starts the main screen without any tap,
        // finishing itself.
        Activity walkthrough = launch();
        next(MainActivity.class);
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void logoutFromAppSettingsEndsAtTheWalkthrough() throws Exception {
        AppTestSupport.signIn();
        final String me = me();
        // SettingsActivity hosts the fragment class named by this extra, here the app-settings
        // page with the logout button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("fragment_instance_class_name", AppSettingsFragment.class.getName());
        Activity settings = open(SettingsActivity.class, intent).get();
        tap(settings.findViewById(R.id.sb_logout));
        // Logout asks for confirmation first; its OK button is clicked directly on the dialog.
        shownDialog().findViewById(R.id.tv_dialog_ok).performClick();

        Activity walkthrough = next(Walkthrough.class);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // The server saw exactly one logout, and it carries the signed-in user's id.
        List<JsonObject> logouts = LocalServer.recorded("logout");
        assertEquals("logouts the server recorded", 1, logouts.size());
        assertEquals(me, logouts.get(0).get("user").getAsString());
        assertTrue(loginButton(walkthrough).isShown());
    }

    @Test
    public void answerOfUnauthorizedEndsTheSessionAndItsAlertRestartsAtTheWalkthrough() throws Exception {
        AppTestSupport.signIn();
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // The server forgets every session: the next call of the app is refused with 401.
        LocalServer.reset();
        // Tapping a tab makes the app call the server, which now answers 401.
        tap(((TabBarView) main.findViewById(R.id.tabs)).getChildAt(0));

        Dialog alert = shownDialog();
        assertEquals(main.getString(R.string.error_authorization_title), dialogTitle(alert));
        // The session has already ended by the time the alert shows; only its OK leads to the
        // walkthrough.
        assertFalse(SessionManager.getInstance().isLoggedIn());
        alert.findViewById(R.id.tv_dialog_ok).performClick();
        next(Walkthrough.class);
    }
}
