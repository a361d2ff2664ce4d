package com.velrevio.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Application's start: a signed-in user stored by one run is signed in on the next; after a
 * logout nobody is.
 */
@RunWith(RobolectricTestRunner.class)
public class VelrevioStartTest {

    @Test
    public void storedUserIsSignedInAfterRestartUntilLogout() throws Exception {
        Velrevio app = (Velrevio) RuntimeEnvironment.getApplication();
        SessionManager session = SessionManager.getInstance();
        assertFalse(session.isLoggedIn());

        // What a login answer leaves behind: the user replaced and stored.
        session.replaceUser(new Gson().fromJson(
                "{\"auth_token\":\"token-42\",\"user_id\":\"42\",\"first_name\":\"Ann\"}", User.class));

        restart(app);
        assertTrue(session.isLoggedIn());
        assertEquals("42", session.getUser().getProfileId());
        assertEquals("token-42", session.getUser().getAuthToken());

        // Logout restarts to the walkthrough whatever the server answers.
        ApiManager.logout();
        for (int i = 0; i < 200 && session.isLoggedIn(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(session.isLoggedIn());

        restart(app);
        assertFalse(session.isLoggedIn());
    }

    private static void restart(Velrevio app) {
        SessionManager.getInstance().setUser(null);
        app.onCreate();
    }
}
