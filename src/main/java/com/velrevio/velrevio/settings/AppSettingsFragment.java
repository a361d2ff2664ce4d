/*
 * Shows the app settings screen: notification and mutual-friends switches, links to help, legal
 * pages and feedback, invite, rating, logout, account deletion and the app version. bindViews
 * fills the switches from the session user. The save menu item compares each switch with that
 * user, writes any differences into it, tracks them and sends their keys to
 * SessionManager.syncFields. The screen then waits for a WarmupEvent on the bus before confirming
 * the save and leaving. syncRequested ties that event to this screen's own save, and changedKeys
 * carries the sent keys to the retry, event and teardown paths.
 */
package com.velrevio.velrevio.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.FormDialog;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ClearPayload;
import com.velrevio.velrevio.events.payloads.DonePayload;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.SettingsUpdateRequest;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.views.CustomSwitch;
import com.velrevio.velrevio.views.SettingsButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSettingsFragment extends BaseSettingsFragment {
    private View rootView;

    private ViewGroup notificationsGroup, facebookFriendsGroup, helpGroup, miscGroup, logoutGroup, unsubscribeGroup;

    private SettingsButton inviteFriendsButton;

    private SettingsButton ratingButton;

    private User user;
    private CustomSwitch newMatchesSwitch, messagesSwitch, newFriendsSwitch, pokesSwitch, mutualFriendsSwitch;
    /**
     * Holds the account-deletion dialog so onDestroy can dismiss it if it is still up.
     */
    FormDialog loadingDialog;
    /**
     * API keys of the switches that differed at the last save. It is cleared at the start of each
     * save, then read by the sync event, the failure retry and onDestroy.
     */
    private List<String> changedKeys = new ArrayList<String>();
    /**
     * True when hosted by SettingsActivity. It decides whether exiting pops or finishes and
     * whether this screen reports its resumed state.
     */
    private boolean embedded = false;
    /**
     * Set while this screen's own save is syncing; other syncs post the same WarmupEvent.
     */
    private boolean syncRequested = false;

    public AppSettingsFragment() {
        super("APP_SETTINGS");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fr_app_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_app_settings_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        embedded = getActivity() instanceof SettingsActivity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_preferences, menu);
    }

    /**
     * Tells SettingsActivity whether this screen is in front. While true, the activity leaves the
     * home item unhandled, so onOptionsItemSelected below receives it and runs exitSettings.
     */
    private void setActivityResumed(boolean resumed) {
        if (embedded) {
            ((SettingsActivity) getActivity()).setFragmentResumed(resumed);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                exitSettings();
                break;

            case R.id.save_preferences:
                // When there are changes, saveChangedSettings has already started a sync, and the
                // screen stays open until onSyncUser or an error handler runs.
                if (!saveChangedSettings()) {
                    /*
                     * in case no changes were made, leave the settings
                     */
                    exitSettings();
                }
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void bindViews(View view) {
        if (view != null) {
            rootView = view;

            notificationsGroup = (ViewGroup) rootView.findViewById(R.id.vg_app_settings_notifications);
            facebookFriendsGroup = (ViewGroup) rootView.findViewById(R.id.vg_app_settings_add_facebook_friends);
            helpGroup = (ViewGroup) rootView.findViewById(R.id.vg_app_settings_help);
            miscGroup = (ViewGroup) rootView.findViewById(R.id.vg_app_settings_miscellanea);
            logoutGroup = (ViewGroup) rootView.findViewById(R.id.vg_app_settings_logout);
            unsubscribeGroup = (ViewGroup) rootView.findViewById(R.id.vg_app_settings_unsubscribe);

            inviteFriendsButton = (SettingsButton) rootView.findViewById(R.id.so_settings_invite_friends);
            ratingButton = (SettingsButton) rootView.findViewById(R.id.so_settings_rating_app);

            // The user must be fetched before refreshSwitches, which reads every switch's state
            // from it.
            user = SessionManager.getInstance().getUser();

            newMatchesSwitch = (CustomSwitch) rootView.findViewById(R.id.cs_notify_new_matches);

            messagesSwitch = (CustomSwitch) rootView.findViewById(R.id.cs_notify_messages);

            newFriendsSwitch = (CustomSwitch) rootView.findViewById(R.id.cs_notify_new_friends);

            newFriendsSwitch.setLabelValue(StringUtils.getGenderedString("settings_app_settings_new_friends"));

            pokesSwitch = (CustomSwitch) rootView.findViewById(R.id.cs_notify_pokes);

            mutualFriendsSwitch = (CustomSwitch) view.findViewById(R.id.cs_show_mutual_friends);

            // Both buttons are looked up above first, because setupSettingsButtons attaches
            // listeners to them.
            setupSettingsButtons();

            refreshSwitches();

            rootView.findViewById(R.id.sb_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Help starts a new SettingsActivity carrying this fragment's class name,
                    // whatever activity hosts this screen.
                    openInSettingsActivity(HelpFragment.class);
                }
            });

            rootView.findViewById(R.id.sb_privacy_policy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChildPage(PrivacyPolicyFragment.class);
                }
            });

            rootView.findViewById(R.id.sb_terms_of_use).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChildPage(TermsOfUseFragment.class);
                }
            });

            rootView.findViewById(R.id.sb_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChildPage(FeedbackFragment.class);
                }
            });

            rootView.findViewById(R.id.sb_logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialogs.showClickDialog(getActivity(), getString(R.string.settings_app_settings_logout_title),
                            getString(R.string.settings_app_settings_logout_subtitle),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On confirm, the progress dialog stays up while the logout
                                    // runs. A LOGOUT_USER error dismisses it in onApiError.
                                    Analytics.trackEvent(AnalyticsEvent.USER_LOGOUT_ACCEPTED);
                                    showProgress();
                                    ApiManager.logout();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    Analytics.trackEvent(AnalyticsEvent.USER_LOGOUT_CANCELLED);
                                }
                            });
                }
            });

            rootView.findViewById(R.id.sb_unsubscribe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog = Dialogs.showDeleteAccountDialog(getActivity());
                }
            });

            setVersionText(rootView);
        }
    }

    private void setupSettingsButtons() {
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showProgress() runs before the call that receives the inherited progressDialog
                // field.
                showProgress();
                ApiManager.inviteFriends(getActivity(), progressDialog);
            }
        });

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialogs.showTitledDialog(getActivity(),
                        getString(R.string.settings_dialog_rate_app_how_much_do_you_like),
                        getString(R.string.settings_dialog_rate_app_click_stars));
            }
        });
    }

    /**
     * Pushes the page onto SettingsActivity's stack. Under any other host the click does nothing,
     * unlike help.
     */
    private void showChildPage(Class childPageClass) {
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).showFragmentClass(childPageClass);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setVersionText(View view) {
        TextView versionTextView = (TextView) view.findViewById(R.id.tv_app_settings_version_name);
        // The version is read from the app's package.
        versionTextView.setText(getString(R.string.settings_app_settings_version) + " " + VelrevioUtils.getAppVersionName());
    }

    /**
     * Visibility is set first. Then each switch is set to the user's current value, so a save with
     * nothing toggled finds no differences.
     */
    private void refreshSwitches() {
        updateSwitchVisibility();
        newMatchesSwitch.setChecked(user.isNotifyNewMatches());
        messagesSwitch.setChecked(user.isNotifyMessages());
        newFriendsSwitch.setChecked(user.isNotifyNewFriends());
        pokesSwitch.setChecked(user.isNotifyPokes());
        mutualFriendsSwitch.setChecked(user.hasShowMutualFriends());
    }

    /**
     * New matches shows only in dating mode, and pokes only when the user can receive date
     * requests. The mutual-friends switch keeps whatever visibility the layout gives it.
     */
    private void updateSwitchVisibility() {
        newMatchesSwitch.setVisibility(user.isDatingModeEnabled() ? View.VISIBLE : View.GONE);
        messagesSwitch.setVisibility(View.VISIBLE);
        newFriendsSwitch.setVisibility(View.VISIBLE);
        pokesSwitch.setVisibility(user.canReceiveDateRequest() ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares each of the five switches with the user. For each mismatch it writes the switch
     * value into the user, records its API key and tracks the change. Example: turning only
     * messages off gives changedKeys [push_message], a tracked value of 0, a call to submitChanges
     * and a result of true. With no mismatch it returns false and never contacts the server.
     */
    private boolean saveChangedSettings() {
        boolean changes = false;
        // Clearing first keeps the keys of an earlier save from being resent.
        changedKeys.clear();
        if (user.isNotifyNewMatches() != newMatchesSwitch.isChecked()) {
            boolean newMatchesEnabled = newMatchesSwitch.isChecked();
            user.setNotifyNewMatches(newMatchesEnabled);
            changedKeys.add("push_match");
            trackSettingChange("PushBoom", newMatchesEnabled);
        }
        if (user.isNotifyMessages() != messagesSwitch.isChecked()) {
            boolean messagesEnabled = messagesSwitch.isChecked();
            user.setNotifyMessages(messagesEnabled);
            changedKeys.add("push_message");
            trackSettingChange("PushMessages", messagesEnabled);
        }
        if (user.isNotifyNewFriends() != newFriendsSwitch.isChecked()) {
            boolean newFriendsEnabled = newFriendsSwitch.isChecked();
            user.setNotifyNewFriends(newFriendsEnabled);
            changedKeys.add("push_newfriend");
            trackSettingChange("PushNewFriend", newFriendsEnabled);
        }
        if (user.isNotifyPokes() != pokesSwitch.isChecked()) {
            boolean dateRequestsEnabled = pokesSwitch.isChecked();
            user.setNotifyPokes(dateRequestsEnabled);
            changedKeys.add("push_daterequest");
            trackSettingChange("PushDateRequest", dateRequestsEnabled);
        }
        boolean mutualFriendsEnabled = mutualFriendsSwitch.isChecked();
        if (user.hasShowMutualFriends() != mutualFriendsEnabled) {
            user.setShowMutualFriends(mutualFriendsEnabled);
            changedKeys.add("show_mutual_friends");
            trackSettingChange("ShowFriends", mutualFriendsEnabled);
        }
        if (!changedKeys.isEmpty()) {
            changes = true;
            submitChanges();
        }
        return changes;
    }

    private void trackSettingChange(String settingName, boolean settingActivated) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("label", settingName);
        // Booleans go to analytics as 1 for on and 0 for off.
        params.put("value", settingActivated ? 1 : 0);
        Analytics.trackEventWithParams(AnalyticsEvent.USER_EDIT_SETTINGS, params);
    }

    /**
     * Also called by onRequestFailed, which resends the same changedKeys.
     */
    private void submitChanges() {
        showProgress();
        // The flag is set before syncFields, so a WarmupEvent that follows is taken as the
        // completion of this save.
        syncRequested = true;
        SessionManager.getInstance().syncFields(SettingsUpdateRequest.fromKeys(changedKeys));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the root view focusable in touch mode and gives it focus once the activity exists.
        // This is skipped when no view was created.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityResumed(true);
        // Visibility is rechecked on every resume from the current user field, which onSyncUser
        // may have replaced in the meantime.
        updateSwitchVisibility();
        Analytics.trackScreen(AnalyticsScreen.APP_SETTINGS);
    }

    @Override
    public void onPause() {
        super.onPause();
        setActivityResumed(false);
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy, which unregisters this screen from the bus.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        // Runs whenever the last save found changes, whether or not its sync succeeded, and
        // reloads the user through AppPreferences.
        if (changedKeys.size() > 0) {
            AppPreferences.loadUser(Velrevio.getContext());
        }
    }

    @Override
    protected void onRequestFailed(RequestType requestType) {
        super.onRequestFailed(requestType);
        // A failed SYNC_USER request is resubmitted with the same keys, which shows progress and
        // sets syncRequested again. Other request types get only the base handling.
        switch (requestType) {
            case SYNC_USER:
                submitChanges();
                break;
        }
    }

    /**
     * An embedded screen pops a fragment or finishes SettingsActivity; elsewhere only a fragment
     * is popped. DonePayload is posted after navigation in both cases.
     */
    private void exitSettings() {
        if (embedded) {
            NavigationUtils.popFragmentOrFinish(getActivity(), getFragmentManager());
        } else {
            NavigationUtils.popFragment(getActivity(), getFragmentManager());
        }
        BusProvider.getBus().post(new DonePayload());
    }

    private void openInSettingsActivity(Class<?> fragmentClassToOpen) {
        // A null class is ignored.
        if (fragmentClassToOpen != null) {
            NavigationUtils.startActivityWithFragmentName(getActivity(), SettingsActivity.class, fragmentClassToOpen.getName());
        }
    }

    /*
     * ***********************************************
     * Events Management
     * ***********************************************
     */

    @Subscribe
    public void onSyncUser(WarmupEvent e) {
        // Fired once the settings sync has completed: confirm it, then leave the page. Any other
        // sync only replaced the session user, which later saves compare against.
        if (!syncRequested) {
            user = SessionManager.getInstance().getUser();
            return;
        }
        // Cleared first, so a later sync started elsewhere takes the refresh branch above.
        syncRequested = false;
        dismissProgress();
        Dialogs.showCenteredToastWithDuration(getActivity(), getString(R.string.dialog_correctly_saved_data), true);
        if (changedKeys.contains("units")) {
            BusProvider.getBus().post(new ClearPayload());
        }
        exitSettings();
    }

    @Subscribe
    public void onApiError(ErrorResponse errorResponse) {
        switch (errorResponse.getRequestType()) {
            case SYNC_USER:
                // Clearing the flag means a later WarmupEvent only refreshes the user instead of
                // closing the screen.
                syncRequested = false;
                dismissProgress();
                showRequestError(errorResponse);
                break;

            case LOGOUT_USER:
                // Dismisses the progress shown by the logout confirmation, then shows the error
                // alert.
                dismissProgress();
                errorResponse.showAlert(getActivity());
                break;
        }
    }
}
