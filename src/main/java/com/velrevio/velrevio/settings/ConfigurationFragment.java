/*
 * Builds the settings screen: a profile header, option rows that open SettingsActivity with a
 * fragment class name, and a child card stack fragment showing the signed-in user's own profile.
 * Tapping the header rebuilds the card stack and slides the settings layer away; its close button
 * or the back key rebuilds it again and slides settings back. settingsShown records which layer is
 * up, and analyticsScreen keeps the screen that onResume re-reports. Bus events are received from
 * onCreate until onDestroy. A user sync that arrives while the card stack is not attached is held
 * in pendingUserSync until the next onResume.
 */
package com.velrevio.velrevio.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ActiveState;
import com.velrevio.velrevio.events.payloads.BlankPayload;
import com.velrevio.velrevio.events.payloads.EnabledState;
import com.velrevio.velrevio.events.payloads.SnackbarConfig;
import com.velrevio.velrevio.events.payloads.VoidPayload;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.fragments.BaseProgressFragment;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackFragment;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.UiUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.views.SettingsOption;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ConfigurationFragment extends BaseProgressFragment {
    private CardStackFragment cardStackFragment;
    private SettingsOption searchPreferencesOption;
    private SettingsOption appSettingsOption;
    private TextView profileBasicInfo;
    private TextView profileWarning;
    private CustomTextView editProfileButton;
    private View firstOptionDivider;
    private View blackOverlay;
    View configurationContainer;
    View profileContainer;
    /**
     * Zero means not yet measured; hideOverlay fills it with the screen height on first use and
     * reuses it afterwards.
     */
    private int translationOffset = 0;

    public ConfigurationFragment() {
        super("CONFIGURATION");
    }

    /**
     * False only between openOwnProfile and closeCardStack; the back-key listener reads it to
     * decide whether to consume the key.
     */
    boolean settingsShown = true;
    /**
     * Set by onSyncUser when the card stack is not added; onResume clears it after reloading.
     */
    private boolean pendingUserSync = false;

    /**
     * Holds the last screen passed to setAnalyticsScreen, so resuming while the profile is open
     * reports SEE_OWN_PROFILE again.
     */
    private AnalyticsScreen analyticsScreen = AnalyticsScreen.SETTINGS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no saved flag, false is stored; with a saved true flag, it is cleared and
        // ActiveState(false) is posted, so that event goes out once per stored true value.
        if (!AppPreferences.hasMustReviewSettingsSaved()) {
            AppPreferences.setMustReviewSettings(false);
        } else {
            if (AppPreferences.isMustReviewSettings()) {
                AppPreferences.setMustReviewSettings(false);
                BusProvider.getBus().post(new ActiveState(false));
            }
        }
        setStatusBarColor(R.color.black);
        registerBus();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_configuration, container, false);
        // The card stack is attached before the views are looked up; it does not use them.
        setupCardStack();

        firstOptionDivider = view.findViewById(R.id.vw_first_settings_option_divider);
        configurationContainer = view.findViewById(R.id.vw_configuration_container);
        blackOverlay = view.findViewById(R.id.v_bg_black_opaque);
        profileContainer = view.findViewById(R.id.vw_settings_profile_container);
        profileBasicInfo = (TextView) view.findViewById(R.id.tv_settings_profile_basic_info);
        searchPreferencesOption = (SettingsOption) view.findViewById(R.id.so_settings_search_preferences);
        appSettingsOption = (SettingsOption) view.findViewById(R.id.so_settings_app_settings);
        profileWarning = (TextView) view.findViewById(R.id.tv_settings_profile_warning);
        editProfileButton = (CustomTextView) view.findViewById(R.id.tv_settings_edit_profile);
        // Must follow the lookups above, since each listener is set on a field assigned here.
        setClickListeners();
        return view;
    }

    private void setupCardStack() {
        // The card top depends on dating mode and is also stored in CardDimensions for other
        // readers.
        int cardTop = UiUtils.isDatingModeEnabled() ? CardDimensions.getInstance().getContentHeight(getContext()) :
                CardDimensions.getInstance().getAvailableHeight(getContext());
        CardDimensions.getInstance().setCardTopValue(cardTop);
        // The card stack's own close action routes back to closeCardStack, so both exits share one
        // path.
        cardStackFragment = CardStackFragment.newInstance(SessionManager.getInstance().getUser(), false, false, cardTop, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCardStack();
            }
        });
        // Uses replace, so each call swaps in a fresh instance and cardStackFragment always points
        // at the newest one; commitAllowingStateLoss lets this run after state is saved.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_card_container, cardStackFragment,
                cardStackFragment.fragmentTagPrefix).commitAllowingStateLoss();
    }

    private void refreshCardStack() {
        setupCardStack();
        // Runs the queued replace now, so the new instance is attached before callers such as
        // resetCardStack or closeCardStack call into it.
        getChildFragmentManager().executePendingTransactions();
    }

    private void setAnalyticsScreen(AnalyticsScreen sc) {
        analyticsScreen = sc;
        // Every screen change is reported at once, not only on resume.
        trackScreen();
    }

    private void trackScreen() {
        Analytics.trackScreen(analyticsScreen);
    }

    private void setClickListeners() {
        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOwnProfile();
            }
        });
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsActivity(EditProfileFragment.class);
            }
        });
        searchPreferencesOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsActivity(SearchPreferencesFragment.class);
            }
        });
        appSettingsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsActivity(AppSettingsFragment.class);
            }
        });
    }

    final void openOwnProfile() {
        openCardStack();
        settingsShown = false;
        setAnalyticsScreen(AnalyticsScreen.SEE_OWN_PROFILE);
    }

    /**
     * prepareCloseCards rebuilds the card stack first, so the back button and indicators are
     * hidden on the new instance before the settings layer slides back over it.
     */
    final void closeCardStack() {
        BusProvider.getBus().post(new SnackbarConfig(true));
        prepareCloseCards();
        cardStackFragment.setBackButtonVisible(false);
        cardStackFragment.hideIndicators();
        closeCardStackIfOpen();
        showOverlay();
        settingsShown = true;
        setAnalyticsScreen(AnalyticsScreen.SETTINGS);
    }

    private void closeCardStackIfOpen() {
        // Collapses expanded details only; an already collapsed stack is left as is.
        if (cardStackFragment != null && cardStackFragment.isDetailsExpanded()) {
            cardStackFragment.resetDetails();
        }
    }

    private void hideOverlay() {
        if (translationOffset == 0) {
            translationOffset = ViewUtils.getScreenHeight();
        }
        // Moves the settings container down by the full screen height, e.g. 1920 px on a 1920 px
        // tall screen, and fades the header, black overlay and warning to fully transparent.
        animateLayers(translationOffset, 0.0f);
    }

    private void showOverlay() {
        // Reverses hideOverlay: translation back to 0 and every faded view back to full opacity.
        animateLayers(0, 1.0f);
    }

    private void animateLayers(int translation, float alpha) {
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        // Single-value ofFloat animates from the current value, so a reversal started
        // mid-animation continues from where the view is.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(configurationContainer, "translationY", translation);
        translateAnim.setDuration(750);
        animators.add(translateAnim);
        ObjectAnimator profileAlphaAnim = ObjectAnimator.ofFloat(profileContainer, "alpha", alpha);
        // The header fade takes 250 ms while the other animations take 750 ms, so the header
        // finishes first.
        profileAlphaAnim.setDuration(250);
        animators.add(profileAlphaAnim);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(blackOverlay, "alpha", alpha);
        alphaAnim.setDuration(750);
        animators.add(alphaAnim);
        if (profileWarning != null) {
            ObjectAnimator warningAlphaAnim = ObjectAnimator.ofFloat(profileWarning, "alpha", alpha);
            warningAlphaAnim.setDuration(750);
            animators.add(warningAlphaAnim);
        }
        // Hardware layers are used only while animating and are dropped again in onAnimationEnd.
        configurationContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        profileContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                configurationContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                profileContainer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private void openSettingsActivity(Class settingsClass) {
        // A null class is ignored; otherwise the fully qualified class name is passed as the
        // fragment name.
        if (settingsClass != null) {
            NavigationUtils.startActivityWithFragmentName(getActivity(), SettingsActivity.class, settingsClass.getName());
        }
    }

    private void updateProfileHeader() {
        User user = SessionManager.getInstance().getUser();
        // Dereferences the session user directly, so a user must be present whenever this runs.
        profileBasicInfo.setText(user.getFormattedFirstNameAndAge(getContext()));
        // The search preferences row and its divider are hidden together for users without dating
        // mode.
        searchPreferencesOption.setVisibility(user.isDatingModeEnabled() ? View.VISIBLE : View.GONE);
        firstOptionDivider.setVisibility(user.isDatingModeEnabled() ? View.VISIBLE : View.GONE);
        updatePhotoWarning(user);
    }

    private void updatePhotoWarning(User user) {
        if (profileWarning != null && user != null) {
            if (!user.hasMinimumRequiredPhotos()) {
                profileWarning.setText(R.string.settings_warning_invalid_num_photos);
                profileWarning.setVisibility(View.VISIBLE);
            } else {
                profileWarning.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // Focus is needed so that this view's key listener receives the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    // Back is consumed only while the profile is shown; otherwise false lets the
                    // activity handle it.
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        if (!settingsShown) {
                            closeCardStack();

                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void reloadCardStack() {
        //refresh Card stack
        User user = SessionManager.getInstance().getUser();
        // Updates the existing card stack with the latest user instead of rebuilding it.
        cardStackFragment.updateProfile(user);
        updateProfileHeader();
        updatePhotoWarning(user);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so changes made in SettingsActivity appear when returning.
        updateProfileHeader();

        if (cardStackFragment != null) {
            // Applies a sync that arrived while the card stack was not attached.
            if (pendingUserSync) {
                reloadCardStack();
                pendingUserSync = false;
            }
        }

        trackScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
    }

    private void openCardStack() {
        // Changed before refreshCardStack, so the rebuilt card stack is created after the tab bar
        // flag is set; prepareCloseCards does the same in reverse.
        CardDimensions.getInstance().setTabBarEnabled(false);
        refreshCardStack();
        // Posts EnabledState(true); postSwipeLockOff posts the matching false when the stack
        // closes or a VoidPayload arrives.
        postSwipeLockOn();
        resetCardStack();
        hideOverlay();
    }

    private void prepareCloseCards() {
        CardDimensions.getInstance().setTabBarEnabled(true);
        postSwipeLockOff();
        refreshCardStack();
    }

    @Subscribe
    public void onSyncUser(WarmupEvent event) {
        // Reloads only when the card stack is attached; otherwise the reload is deferred to
        // onResume.
        if (cardStackFragment != null && cardStackFragment.isAdded()) {
            reloadCardStack();
        } else {
            pendingUserSync = true;
        }
    }

    @Subscribe
    public void onApiError(ErrorResponse error) {
        // Only GET_INVITATION_SHARING_DATA failures show an alert here; every other request type
        // is ignored.
        switch (error.getRequestType()) {
            case GET_INVITATION_SHARING_DATA:
                error.showAlert(getActivity());
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEditProfileExit(VoidPayload event) {
        if (cardStackFragment != null && cardStackFragment.isAdded()) {
            cardStackFragment.resetPhotos();
        }
    }

    private void resetCardStack() {
        cardStackFragment.showIndicators();
        cardStackFragment.setBackButtonVisible(true);
    }

    private void postSwipeLockOn() {
        EnabledState enabledState = new EnabledState(true);
        BusProvider.getBus().post(enabledState);
    }

    private void postSwipeLockOff() {
        EnabledState enabledState = new EnabledState(false);
        BusProvider.getBus().post(enabledState);
    }

    @Subscribe
    public void onExitProfileExitEvent(VoidPayload event) {
        postSwipeLockOff();
    }

    @Subscribe
    public void onProfileReloadEvent(BlankPayload event) {
        // Any BlankPayload runs ApiManager.setUser2 and then shows a centered toast with the
        // remote-update message.
        ApiManager.setUser2();
        Dialogs.showCenteredToast(getContext(), getString(R.string.edit_profile_closed_by_remote_update));
    }
}
