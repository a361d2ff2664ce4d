/*
 * Onboarding screen that asks for fine location access. Opening it marks the helper as shown; if
 * permission is already held it starts location updates on Marshmallow or later and closes at
 * once. A tap on the allow button goes through the system permission request under request code 2,
 * while any other tapped view skips the request; both paths end by starting location updates and
 * finishing, and the back key is disabled so one of them must be taken.
 */
package com.velrevio.velrevio.activities;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.VisibilityState;
import com.velrevio.velrevio.locationmanager.LocationEngine;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.velrevio.velrevio.ui.NavigationUtils;

import java.util.HashMap;

public class RequestLocationPermissionsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenLayout();

        // Recorded before the permission check so the screen counts as shown even when it closes
        // immediately.
        AppPreferences.setHelperShown(HelperFlag.REQUEST_LOCATION_PERMISSIONS, true);
        setContentView(R.layout.activity_request_location_permissions);

        if (hasLocationPermission()) {
            if (VelrevioUtils.isMarshmallowOrLater())
                LocationEngine.getInstance().startLocationUpdates();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.ASK_LOCATION_PERMISSIONS);
    }

    public void onRequestPermissionClicked(View view) {
        // Only the allow button counts as the system-level choice; a null view or any other view
        // takes the direct path below.
        boolean isSystemLevel = view != null && view.getId() == R.id.bt_allow_location_perms;

        // Analytics
        HashMap<String,Object> analyticParams = new HashMap<>();
        analyticParams.put("label", "AppLevel");
        // The "AppLevel" event carries 1 when the user chose the system prompt and 0 otherwise.
        analyticParams.put("value", isSystemLevel ? 1 : 0);
        Analytics.trackEventWithParams(AnalyticsEvent.LOCATION_PERMISSION_ONBOARDING, analyticParams);

        if (isSystemLevel) {
            // Updates start here only when requestPermissions returns true; otherwise the flow
            // continues in onRequestPermissionsResult under the same code 2.
            if (VelrevioUtils.requestPermissions(this, 2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                enableLocationAndFinish();
            }
        } else {
            enableLocationAndFinish();
        }
    }

    private void enableLocationAndFinish() {
        LocationEngine.getInstance().startLocationUpdates();
        finish();
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    private boolean hasLocationPermission() {
        return VelrevioUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void start(Activity context) {
        if (context == null) return;

        // Before Marshmallow the screen is never launched.
        if (VelrevioUtils.isMarshmallowOrLater()) {
            NavigationUtils.startActivity(context, RequestLocationPermissionsActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {

                // Permission granted?
                boolean isGranted = hasLocationPermission();

                // Analytics
                HashMap<String,Object> analyticParams = new HashMap<>();
                analyticParams.put("label", "SystemLevel");
                analyticParams.put("value", isGranted ? 1 : 0);
                Analytics.trackEventWithParams(AnalyticsEvent.LOCATION_PERMISSION_ONBOARDING, analyticParams);

                // When granted, the engine re-checks whether location is enabled and the new state
                // is broadcast as a VisibilityState; the screen starts updates and finishes either
                // way.
                if (isGranted) {
                    LocationEngine.getInstance().refreshLocationEnabled();
                    BusProvider.getBus().post(new VisibilityState(LocationEngine.getInstance().isLocationEnabled()));
                }
                enableLocationAndFinish();
            } break;

        }
    }
}
