/*
 * Covers what the DISCOVERY tab shows around the card stack. Invisible mode shows
 * IncognitoFragment, and switching it off on the server brings DiscoveryFullFragment. Passing on
 * every queued profile shows the empty-queue message. Opening the tab without location permission
 * starts the permission screen and shows a warning bar. The bar's button requests the permission,
 * and once it is granted the reported location reaches the server. Each test signs in, drives the
 * screen and polls the local server with waitUntil.
 */
package com.velrevio.velrevio.swipecards;

import static com.velrevio.velrevio.testsupport.AppTestSupport.idle;
import static com.velrevio.velrevio.testsupport.AppTestSupport.waitUntil;
import static com.velrevio.velrevio.testsupport.AppTestSupport.find;
import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.testsupport.AppTestSupport.Condition;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.activities.RequestLocationPermissionsActivity;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.cardstackviews.DiscoveryFullFragment;
import com.velrevio.velrevio.swipecards.cardstackviews.IncognitoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import localserver.LocalServer;

/**
 * What the DISCOVERY tab shows around the stack: the incognito screen, the empty queue, the
 * location warning and permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoveryStatesTest {

    /**
     * Cleans up through DiscoverySupport.tearDown after each test.
     */
    @After
    public void tearDown() {
        DiscoverySupport.tearDown();
    }

    @Test
    public void incognitoSwitchesToFullModeOnTheServer() throws Exception {
        final String me = signIn();
        // Invisible mode turned on, as the settings switch sends it.
        SessionManager.getInstance().getUser().setIsDatingModeEnabled(false);
        // Only the "is_dating" field is sent, the same as the settings switch.
        ApiManager.setUser2(new String[]{"is_dating"});
        waitUntil("invisible on the server", new Condition() {
            @Override
            public boolean holds() {
                // Waits for both the server and the session, because the tab reads the session
                // when it opens.
                return !LocalServer.user(me).get("is_dating").getAsBoolean() && !SessionManager.getInstance().isDatingModeEnabled();
            }
        });
        final MainActivity main = openTab("DISCOVERY").get();
        // Exactly one incognito screen is expected while invisible mode is on.
        assertEquals(1, fragments(main, IncognitoFragment.class).size());

        main.findViewById(R.id.bt_change_mode).performClick();
        // The mode button opens a confirmation dialog; "Continue" switches to full mode.
        tap(dialog().getWindow().getDecorView(), "Continue");
        waitUntil("full mode on the server and on screen", new Condition() {
            @Override
            public boolean holds() {
                return LocalServer.user(me).get("is_dating").getAsBoolean()
                        && fragments(main, DiscoveryFullFragment.class).size() == 1;
            }
        });
        // Once full mode is on, the incognito fragment must be gone.
        assertEquals(0, fragments(main, IncognitoFragment.class).size());
    }

    @Test
    public void anEmptyQueueSaysThereAreNoMoreProfiles() throws Exception {
        final String me = signIn();
        final MainActivity main = openDiscovery().get();
        // Every suggested profile passed with the card's button.
        while (SessionManager.getInstance().getQueueSize() > 0) {
            // The id is read before the click, because the rate moves the queue on.
            final String id = SessionManager.getInstance().getNextProfile().getProfileId();
            topCard(main).getView().findViewById(R.id.bt_passr).performClick();
            waitUntil("the pass on " + id, rated(me, id + ":pass"));
            // Time passes between passes so the next card is in place before it is tapped.
            settle(500);
        }
        waitUntil("the empty queue's message", new Condition() {
            @Override
            public boolean holds() {
                return find(main.getWindow().getDecorView(), "No more profiles around you") != null;
            }
        });
    }

    @Test
    public void theLocationWarningAsksForThePermissionAndSyncsTheLocation() throws Exception {
        final String me = signIn();
        ActivityController<MainActivity> controller = openTab("DISCOVERY");
        final MainActivity main = controller.get();
        // Opening the tab without the location permission starts the permission screen first.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestLocationPermissionsActivity.class.getName(), next.getComponent().getClassName());
        // Not now: no permission, so the warning bar stays.
        ActivityController<RequestLocationPermissionsActivity> screen = over(controller, RequestLocationPermissionsActivity.class, next);
        // Refusing closes that screen without granting anything, so the warning must stay visible.
        tap(screen.get().getWindow().getDecorView(), "Not now");
        assertTrue(screen.get().isFinishing());
        back(screen, controller);
        View warning = main.findViewById(R.id.vg_discovery_location_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());

        // The warning's button asks the system; the person allows it.
        main.findViewById(R.id.iv_warning_location_check).performClick();
        // The warning's button asks the system for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is given to the app, then the result is delivered by hand, as Robolectric
        // records requests without answering them.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // With the permission given, the warning bar is hidden.
        assertEquals(View.GONE, warning.getVisibility());

        reportLocation();
        waitUntil("the location on the server", new Condition() {
            @Override
            public boolean holds() {
                // The server's latitude is compared within 0.001 rather than exactly, since it is
                // a double.
                return Math.abs(LocalServer.user(me).get("lat").getAsDouble() - 40.4168) < 0.001;
            }
        });
    }
}
