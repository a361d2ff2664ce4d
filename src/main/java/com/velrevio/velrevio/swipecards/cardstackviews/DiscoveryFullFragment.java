/*
 * Runs the full-mode discovery screen: a card stack backed by a LookingForProfilesFragment child,
 * a location warning bar, and the prompts around them. The fragment calls registerBus in onCreate
 * and unregisterBus in onDestroy, while DiscoveryFullBusSubscriber is registered only from
 * onResume to onPause. Bus events reload the stack, show a reward dialog when the discovery limit
 * is exceeded, and swipe the next card after a date request. The location permission is requested
 * at most once per instance on API 23 and later, and its result updates analytics, the stored
 * helper flags and the warning bar.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.RequestLocationPermissionsActivity;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ActiveState;
import com.velrevio.velrevio.events.payloads.ClearPayload;
import com.velrevio.velrevio.events.payloads.DoneNotice;
import com.velrevio.velrevio.events.payloads.PermissionResultEvent;
import com.velrevio.velrevio.events.payloads.ResultPayload;
import com.velrevio.velrevio.events.payloads.ResultReason;
import com.velrevio.velrevio.events.payloads.TextEvent;
import com.velrevio.velrevio.events.payloads.VisibilityState;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.fragments.LookingForProfilesFragment;
import com.velrevio.velrevio.locationmanager.LocationEngine;
import com.velrevio.velrevio.models.User.RewardType;
import com.velrevio.velrevio.profiles.ProfileQueue;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class DiscoveryFullFragment extends BaseFragment {

    /**
     * Null before the view is created and after releaseViews, which is why every use checks for
     * null first.
     */
    private ViewGroup locationWarningView;

    /**
     * Package-private so DiscoveryFullBusSubscriber can re-initialise it. It is null outside the
     * view's lifetime.
     */
    CardStackContainer cardStack;

    /**
     * Stops the incomplete-profile dialog from stacking. IncompleteDialogListener clears it when
     * the user taps the dialog's button.
     */
    boolean incompleteDialogShown;
    /**
     * Limits the runtime permission request in onResume to once per fragment instance.
     */
    private boolean locationPermissionRequested;
    private View homeView;
    /**
     * Has three states: null means not yet decided, true means the banner was triggered, and false
     * means hasMustReviewSettingsSaved was already true. Once the value is non-null,
     * maybeShowLocationBanner does nothing until onDestroy resets it.
     */
    private Boolean locationBannerShown;
    /**
     * A separate object, so its handlers receive events only between onResume and onPause, unlike
     * the fragment's own handlers.
     */
    private final Object busSubscriber = new DiscoveryFullBusSubscriber(this);

    public DiscoveryFullFragment() {
        super("DISCOVERY_FULL");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBus();
        // Runs in onCreate, so the dialog can appear before the view exists.
        showIncompleteUserDialog();
    }

    //region Bus events
    @Subscribe
    public void onUserSynchronized(WarmupEvent event) {
        // A reload happens only after a successful sync with code 200 while the current tab is
        // "CONFIGURATION".
        if (event != null && event.getCode() == 200) {
            // getCurrentTab() is dereferenced here, so it must not be null when a 200 sync
            // arrives.
            if(SessionManager.getInstance().getCurrentTab().equals("CONFIGURATION")) {
                reloadCardStack();
            }
        }
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the cached view is returned, the loading fragment, the card stack and the
        // listeners are set up only on the first inflation.
        if(homeView != null) return homeView;
        homeView = inflater.inflate(R.layout.v_card_home, container, false);
        final FragmentManager fragmentManager = getChildFragmentManager();
        LookingForProfilesFragment lookingForProfilesFragment = new LookingForProfilesFragment();
        // The same instance that is committed into the frame is handed to cardStack.init below, so
        // both refer to one fragment.
        fragmentManager.beginTransaction().replace(R.id.looking_for_profiles_frame, lookingForProfilesFragment, "LOOKING_FOR_PROFILES").addToBackStack(null).commitAllowingStateLoss();
        cardStack = (CardStackContainer) homeView.findViewById(R.id.container);
        cardStack.init(getChildFragmentManager(), lookingForProfilesFragment);
        locationWarningView = (ViewGroup) homeView.findViewById(R.id.vg_discovery_location_warning);
        locationWarningView.findViewById(R.id.iv_warning_location_close).setOnClickListener(new LocationCloseListener(this));
        locationWarningView.findViewById(R.id.iv_warning_location_check).setOnClickListener(new LocationCheckListener(this));
        // Sets the warning bar's visibility at once from the engine's current state.
        updateLocationWarning();
        return homeView;
    }

    /**
     * Drops the view references so that a later onCreateView inflates afresh.
     * removeAllViewsInLayout detaches the children without requesting a new layout.
     */
    private void releaseViews() {
        if(cardStack != null) {
            cardStack.removeAllViewsInLayout();
            cardStack = null;
        }
        if(locationWarningView != null) {
            locationWarningView.removeAllViewsInLayout();
            locationWarningView = null;
        }
        homeView = null;
    }

    /**
     * Does nothing when there is no card stack. Otherwise it lays out the cards first and then
     * reports the profile change. It is called from onResume and on NEXT_PROFILES_ADDED.
     */
    final void refreshCards() {
        if(cardStack != null) {
            cardStack.layoutCards();
            cardStack.onProfilesChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
        unregisterBus();
        locationBannerShown = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(busSubscriber);
        refreshCards();
        // Example of the branches: with dating mode on and the helper not yet shown, the
        // permissions activity is launched and the screen is not tracked. With dating mode on, the
        // helper shown, API 23 or later and no earlier request, permission is requested with code
        // 2. In every other case only the screen is tracked.
        if (SessionManager.getInstance().getUser().isDatingModeEnabled() && !AppPreferences.isHelperShown(HelperFlag.REQUEST_LOCATION_PERMISSIONS)) {
            RequestLocationPermissionsActivity.start(getActivity());
        }
        else {
            if (SessionManager.getInstance().getUser().isDatingModeEnabled() && AppPreferences.isHelperShown(HelperFlag.REQUEST_LOCATION_PERMISSIONS) && Build.VERSION.SDK_INT >= 23 && !locationPermissionRequested) {
                locationPermissionRequested = true;
                VelrevioUtils.requestPermissions(getActivity(), 2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            }
            Analytics.trackScreen(AnalyticsScreen.DISCOVERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the requests made in onResume and LocationCheckListener. A granted first
        // result starts location updates. A denial, or any other code, is passed to super.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            LocationEngine.getInstance().startLocationUpdates();
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The dialog is shown when ensurePhotos returns true and the flag says no dialog is already
     * open.
     */
    final void showIncompleteUserDialog() {
        if (SessionManager.getInstance().ensurePhotos()) {
            if(!incompleteDialogShown) {
                incompleteDialogShown = true;
                Dialogs.showCancelableMessage(getActivity(), getString(R.string.discovery_user_incomplete_title), getString(R.string.discovery_user_incomplete_description), getString(R.string.button_accept), new IncompleteDialogListener(this), false);
            }
        }
    }

    /**
     * Example: when the counter reaches 25 and no settings review has been saved, the flag becomes
     * true, must-review is stored and ActiveState(true) is posted. At 24 nothing happens. When
     * settings were already saved, the flag becomes false and nothing is posted.
     */
    final void maybeShowLocationBanner() {
        if(locationBannerShown == null && AppPreferences.getProfilesRatedBeforeLimit() >= 25) {
            locationBannerShown = !AppPreferences.hasMustReviewSettingsSaved();
            if(locationBannerShown) {
                AppPreferences.setMustReviewSettings(true);
                BusProvider.getBus().post(new ActiveState(true));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration made in onResume.
        BusProvider.getBus().unregister(busSubscriber);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if(view != null) {
            // The view must be focusable and focused to receive key events; without that,
            // BackKeyListener would never see Back.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new BackKeyListener(this));
        }
    }

    //region Methods /////////////////////////////////////////
    private void reloadCardStack() {
        // The session's profiles are cleared even when there is no card stack to refresh.
        SessionManager.getInstance().clearProfiles();
        if(cardStack != null)
            cardStack.refreshStack();
    }

    final void updateLocationWarning() {
        // Passes whether location is enabled; setLocationWarningVisible treats this as the
        // opposite of showing the warning.
        setLocationWarningVisible(LocationEngine.getInstance().isLocationEnabled());
    }

    private void setLocationWarningVisible(boolean visible) {
        if(locationWarningView != null) {
            // Example: with sync disabled and location off, the bar is VISIBLE. With location on,
            // or with sync enabled (as LocationCloseListener sets it), the bar is GONE.
            if (!LocationEngine.getInstance().isSyncEnabled() && !visible)
                locationWarningView.setVisibility(View.VISIBLE);
            else
                locationWarningView.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Events ////////////////////////////////////////////////////////
    //region Bus events
    @Subscribe
    public void onSearchPreferencesChanged(ClearPayload payload) {
        reloadCardStack();
    }

    @Subscribe
    public void onUserModesChanged(DoneNotice payload) {
        // Reloads only when dating mode has been turned off. DiscoveryFragment also handles
        // DoneNotice, and that is where the child fragment is chosen.
        if(!SessionManager.getInstance().isDatingModeEnabled()) {
            reloadCardStack();
        }
    }

    @Subscribe
    public void onCardDiscardEndedEvent(ResultPayload endedEvent) {
        // All three conditions must hold: the result is a success, the message is non-null and the
        // reason is DISCOVERY_LIMIT_EXCEEDED. The dialog is given the queue's wait and reward
        // actions.
        if (endedEvent.isSuccess() && endedEvent.getMessage() != null && endedEvent.getReason() == ResultReason.DISCOVERY_LIMIT_EXCEEDED) {
            final ProfileQueue profileQueue = SessionManager.getInstance().getProfileQueue();
            Dialogs.showRewardDialog(getActivity(), getString(R.string.dialog_limit_exceeded_title), getString(R.string.dialog_limit_exceeded_subtitle), getString(R.string.dialog_limit_exceeded_description), profileQueue.getWait(), profileQueue.getRewardActions(), RewardType.SUGGEST);
        }
    }

    @Subscribe
    public void onLocationProvidersChanged(VisibilityState payload) {
        setLocationWarningVisible(payload.isVisible());
    }

    @Subscribe
    public void onRequestPermissionsResult(PermissionResultEvent event) {
        // Only request code 2 is handled; any other code is ignored.
        switch (event.getRequestCode()) {
            case 2:
                boolean hasPermission = VelrevioUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                HashMap<String, Object> params = new HashMap<>();
                params.put("label", "SystemLevel");
                params.put("value", (hasPermission ? 1 : 0));
                Analytics.trackEventWithParams(AnalyticsEvent.LOCATION_PERMISSION_BANNER, params);
                // The helper is marked as shown whatever the outcome, so onResume will not launch
                // RequestLocationPermissionsActivity again.
                AppPreferences.setHelperShown(HelperFlag.REQUEST_LOCATION_PERMISSIONS, true);
                if (hasPermission) {
                    LocationEngine.getInstance().refreshLocationEnabled();
                    // The posted VisibilityState is handled by onLocationProvidersChanged, which
                    // updates the warning bar.
                    BusProvider.getBus().post(new VisibilityState(LocationEngine.getInstance().isLocationEnabled()));
                }
                else {
                    // Denied cases: with no rationale and the banner flag unset, the flag is set.
                    // With no rationale and the flag already set, the denied dialog is shown. When
                    // a rationale is to be shown, the flag is cleared.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) && !AppPreferences.isHelperShown(HelperFlag.LOCATION_PERMISSIONS_BANNER_FLAG))
                        AppPreferences.setHelperShown(HelperFlag.LOCATION_PERMISSIONS_BANNER_FLAG, true);
                    else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) && AppPreferences.isHelperShown(HelperFlag.LOCATION_PERMISSIONS_BANNER_FLAG))
                        Dialogs.showLocationPermissionDenied(getActivity());
                    else
                        AppPreferences.setHelperShown(HelperFlag.LOCATION_PERMISSIONS_BANNER_FLAG, false);
                }
                // Location updates are started in every case, whether permission was granted or
                // denied.
                LocationEngine.getInstance().startLocationUpdates();
                break;
        }
    }

    @Subscribe
    public void onProfileRatedEvent(TextEvent event) {
        // Acts only when the message is "date_request" and the title equals the next profile's id.
        // Any drag in progress is cancelled first, before the card is swiped in code.
        if("date_request".equals(event.getMessage()) && SessionManager.getInstance().getNextProfile() != null && SessionManager.getInstance().getNextProfile().getProfileId().equals(event.getTitle())) {
            if(cardStack != null) {
                cardStack.cancelDrag();
                cardStack.swipeCard(1, false);
            }
        }
    }
    //endregion
    //endregion
}
