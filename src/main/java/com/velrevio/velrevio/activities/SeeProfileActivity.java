/*
 * Shows a single profile: launched through start with a profile and an optional referrer tag, it
 * shows a loading fragment and asks ApiManager to fetch the full profile by id. The outcome
 * arrives over the event bus: a ProfileEvent adds the profile card fragment on top, or closes the
 * screen if no profile came back, and an EmptyPayload adds an error fragment. The referrer is
 * turned into an analytics screen on every resume. The activity is started for result under code
 * 118, and back returns RESULT_CANCELED with a fade-out.
 */
package com.velrevio.velrevio.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.payloads.EmptyPayload;
import com.velrevio.velrevio.events.payloads.ProfileEvent;
import com.velrevio.velrevio.fragments.ErrorFragment;
import com.velrevio.velrevio.fragments.SeeSimpleLoadingFragment;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.swipecards.cardstackviews.SeeProfileFragment;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.ui.InstagramUtils;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.squareup.otto.Subscribe;

public class SeeProfileActivity extends BaseAppCompatActivity {

    private Dialog loadingDialog;

    private ProfileInterface profile;
    private SeeSimpleLoadingFragment profileFragment;
    private SeeProfileFragment cardStackFragment;
    private String referrer;

    /**
     * Maps the referrer tag to a screen name; a null tag or one not listed here tracks nothing.
     */
    private void trackReferrer() {
        if (referrer != null) {
            AnalyticsScreen screen = null;
            switch (referrer) {
                case "FRIEND_CHAT":
                    screen = AnalyticsScreen.SEE_PROFILE_FROM_FRIEND_CHAT;
                    break;
                case "FRIEND_INFO":
                    screen = AnalyticsScreen.SEE_PROFILE_FROM_FRIEND_INFO;
                    break;
                case "HISTORY":
                    screen = AnalyticsScreen.SEE_PROFILE_FROM_COLLECTION;
                    break;
                case "DATING_CHAT":
                    screen = AnalyticsScreen.SEE_PROFILE_FROM_DATING_CHAT;
                    break;
                case "GROUP_CHAT":
                    screen = AnalyticsScreen.SEE_PROFILE_FROM_GROUP_CHAT;
                    break;
                case "ADVISOR_CHAT":
                    screen = AnalyticsScreen.SEE_PROFILE_FROM_ADVISOR_CHAT;
                    break;
            }

            if (screen != null) {
                Analytics.trackScreen(screen);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared card dimensions are told no tab bar is present before any card fragment is
        // added.
        CardDimensions.getInstance().setTabBarEnabled(false);

        setContentView(R.layout.activity_see_profile);

        // Registered before loadProfileFragment issues the API request, so the result event has a
        // subscriber when it is posted.
        registerEventBus();

        Bundle vars = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (vars != null) {
            profile = vars.getParcelable("profile_interface");
            referrer = vars.getString("referrer_information");
        }

        if (profile == null) {
            finish();
        } else {
            profileFragment = new SeeSimpleLoadingFragment();
            // The launch or saved bundle is handed on as the loading fragment's arguments.
            loadProfileFragment(vars);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithFade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();

        loadingDialog = null;
        profile = null;
        cardStackFragment = null;
        profileFragment = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackReferrer();
    }

    /**
     * A null context or profile makes this a no-op; the referrer extra is written only when given,
     * so trackReferrer sees null otherwise.
     */
    public static void start(Activity context, ProfileInterface profile, String referrer) {
        if (context == null) return;
        if (profile == null) return;

        Bundle vars = new Bundle();
        vars.putParcelable("profile_interface", profile);
        if (referrer != null) vars.putString("referrer_information", referrer);

        NavigationUtils.startActivityForResultWithSlideIn(context, SeeProfileActivity.class, 118, vars);
    }

    private void finishWithFade() {
        NavigationUtils.finishActivityWithResultCode(this, RESULT_CANCELED, R.anim.fade_out);
    }

    private void loadProfileFragment(Bundle savedInstanceState) {
        // Without a profile id neither the loading fragment nor the request is started.
        if (profile == null || profile.getProfileId() == null) return;

        NavigationUtils.addFragmentWithAnimation(getSupportFragmentManager(), profileFragment, savedInstanceState, R.anim.fade_in, 0);
        ApiManager.loadProfile(profile.getProfileId());
    }

    private void showCardStack(Profile profile) {
        // Only the first loaded profile creates the card fragment; later ProfileEvents update the
        // profile field but leave the shown fragment as it is.
        if (cardStackFragment == null) {
            cardStackFragment = new SeeProfileFragment();
            Bundle vars = new Bundle();
            vars.putParcelable("profile", profile);
            NavigationUtils.addFragmentWithAnimation(getSupportFragmentManager(), cardStackFragment, vars, 0, R.anim.fade_out);
        }
    }

    /*
        ----------------- API EVENTS -----------------
     */

    @Subscribe
    public void onGetProfile(ProfileEvent event) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Profile profile = event.getProfile();
        // A null profile in the event means there is nothing to show, so the screen closes.
        if (profile == null) {
            finish();
        } else {
            this.profile = profile;
            showCardStack(profile);
        }
    }

    @Subscribe
    public void onGetProfileLoadingError(EmptyPayload payload) {
        // Added on top of the loading fragment rather than replacing it.
        ErrorFragment errorFragment = new ErrorFragment();
        NavigationUtils.addFragmentWithAnimation(getSupportFragmentManager(), errorFragment, null, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On RESULT_OK with a profile_id extra, an Instagram intent for that user's profile
            // address is built and started; ApiManager.setUser2 is then called with an empty array
            // whether or not an id came back.
            case 108:
                if (resultCode == RESULT_OK) {
                    String userId = data != null && data.getExtras() != null ? data.getExtras().getString("profile_id") : null;
                    if (userId != null) {
                        Intent likeIng = InstagramUtils.getInstagramIntent(getPackageManager(), "https://instagram.com/".concat(userId));
                        startActivity(likeIng);
                    }
                    ApiManager.setUser2(new String[0]);
                } else {
                    // A non-OK result for code 108 returns without calling super.onActivityResult;
                    // every other request code, and an OK result for 108, reaches super.
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
