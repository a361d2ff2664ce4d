/*
 * Hosts one FriendInfoFragment full screen and passes it the launching intent's extras, or the
 * saved state bundle when the activity is recreated, as its arguments. The static start method
 * puts the profile in a bundle under "profile_interface", and the fragment reads that key back in
 * its onCreate. The back button calls onBackPressed, and each resume reports the friend info
 * screen to analytics.
 */
package com.velrevio.velrevio.friendinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.ui.NavigationUtils;

public class FriendInfoActivity extends BaseAppCompatActivity {

    private FriendInfoFragment friendInfoFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        setFullScreenLayout();

        // On first creation savedInstanceState is null, so the fragment gets the intent extras
        // that start filled with the profile.
        final Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        friendInfoFragment = new FriendInfoFragment();
        friendInfoFragment.setArguments(args);

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // replace swaps out any fragment already in the container, such as one the framework
        // restored, for the new instance. commitAllowingStateLoss lets the commit run even after
        // state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, friendInfoFragment, "EDIT_GROUP")
                .commitAllowingStateLoss();

    }

    public static void start(Activity a, ProfileInterface profile) {
        Bundle b = new Bundle();
        // This key must match the one FriendInfoFragment.onCreate reads the profile from.
        b.putParcelable("profile_interface", profile);
        NavigationUtils.startActivityWithBundle(a, FriendInfoActivity.class, false, b);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        friendInfoFragment = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.FRIEND_INFO);
    }
}
