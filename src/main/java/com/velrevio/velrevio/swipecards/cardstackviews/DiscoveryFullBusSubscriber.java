/*
 * Receives bus events for DiscoveryFullFragment only while that fragment is resumed, because it
 * registers this object in onResume and unregisters it in onPause. It refreshes the cards when
 * more profiles arrive, reacts to each rating while the session's requirements are unmet, and
 * rebuilds the loading fragment when the visible one reports isErrorCheckProfile.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.payloads.BlankPayload;
import com.velrevio.velrevio.events.payloads.NamePair;
import com.velrevio.velrevio.events.payloads.SignalPayload;
import com.velrevio.velrevio.events.payloads.SignalType;
import com.velrevio.velrevio.fragments.LookingForProfilesFragment;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.squareup.otto.Subscribe;

class DiscoveryFullBusSubscriber {

    final DiscoveryFullFragment owner;

    DiscoveryFullBusSubscriber(DiscoveryFullFragment fragment) {
        owner = fragment;
    }

    @Subscribe
    public void onNextProfileAdded(SignalPayload event) {
        // Signals of any other type are ignored.
        if (event.getSignal() == SignalType.NEXT_PROFILES_ADDED)
            owner.refreshCards();
    }

    @Subscribe
    public void onProfileRateEvent(NamePair event) {
        // While requirements are unmet, each rating increments the stored counter and may show the
        // incomplete-profile dialog. It may also show the location banner once the counter reaches
        // 25.
        if (!SessionManager.getInstance().isRequirementsMet()) {
            AppPreferences.incrementProfilesRatedBeforeLimit();
            owner.showIncompleteUserDialog();
            owner.maybeShowLocationBanner();
        }
    }

    @Subscribe
    public void onProfileReloadEvent(BlankPayload event) {
        FragmentManager fragmentManager = owner.getChildFragmentManager();
        LookingForProfilesFragment lookingForProfilesFragment = new LookingForProfilesFragment();
        Fragment fragment = fragmentManager.findFragmentByTag("LOOKING_FOR_PROFILES");
        // The fresh instance above is used only when the tagged fragment is visible and
        // isErrorCheckProfile is true; otherwise it is discarded. The cast holds because this tag
        // is only ever given to a LookingForProfilesFragment.
        if (fragment != null && fragment.isVisible() && ((LookingForProfilesFragment) fragment).isErrorCheckProfile()) {
            fragmentManager.beginTransaction().replace(R.id.looking_for_profiles_frame, lookingForProfilesFragment, "LOOKING_FOR_PROFILES").addToBackStack(null).commitAllowingStateLoss();
            // The card stack is re-initialised with the new instance so it refers to the fragment
            // that now fills the frame.
            owner.cardStack.init(owner.getChildFragmentManager(), lookingForProfilesFragment);
        }
    }
}
