/*
 * Covers the location engine on the real LocationManager service under Robolectric. setUp starts
 * the local server, grants fine location and stops any updates the shared LocationEngine instance
 * still has running from an earlier test in the process. One test feeds a GPS location through the
 * manager's shadow after sign-in and polls the server until the user record holds those
 * coordinates. The other turns both providers off, delivers the change broadcast to the receiver
 * by hand, and expects a single VisibilityState on the bus that reports hidden.
 */
package com.velrevio.velrevio.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.VisibilityState;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.velrevio.velrevio.testsupport.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * The device's location: one fix synced to the server at sign-in, and provider switches reported
 * to the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No request left over from an earlier app in this process.
        LocationEngine.getInstance().stopLocationUpdates();
    }

    @Test
    public void signInTakesOneFixAndSyncsItToTheServer() {
        // The location screen was passed on this device before.
        AppPreferences.setHelperShown(HelperFlag.REQUEST_LOCATION_PERMISSIONS, true);
        AppTestSupport.signIn();
        final String me = SessionManager.getInstance().getUser().getProfileId();

        // A GPS reading with coordinates, accuracy and the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.3874);
        fix.setLongitude(2.1686);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands this reading to the listeners registered on this manager.
        shadowOf(locationManager).simulateLocation(fix);

        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject user = LocalServer.user(me);
                // Compared exactly, so the coordinates must reach the server unchanged.
                return user.get("lat").getAsDouble() == 41.3874 && user.get("lon").getAsDouble() == 2.1686;
            }
        });
    }

    @Test
    public void switchingTheProvidersOffIsReportedAsLocationHidden() {
        final List<Boolean> reported = new ArrayList<>();
        Object screen = new Object() {
            @Subscribe
            public void onVisibility(VisibilityState state) {
                reported.add(state.isVisible());
            }
        };
        // GPS is turned on and the engine refreshed first, so the switch-off below is a change
        // from enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationEngine.getInstance().refreshLocationEnabled();
        // Registered only after the refresh, so anything that refresh reports is not counted.
        BusProvider.getBus().register(screen);
        try {
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            new LocationProvidersChangedReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            // Idles the main looper so an event the receiver queued is delivered before the
            // subscriber is removed.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            BusProvider.getBus().unregister(screen);
        }
        // Exactly one event, and it says not visible.
        assertEquals(1, reported.size());
        assertFalse(reported.get(0));
    }
}
