/*
 * Lets the user edit search preferences (gender of interest, distance unit, maximum distance, age
 * range and list or grid style) and hands the changes to SessionManager.syncFields. bindViews
 * reads the session user and fills each selector and seek bar from it. The save menu item runs
 * savePreferences, which writes every differing on-screen value into that user, records the
 * matching server keys and analytics events, then starts the sync. The result arrives over the
 * Otto bus: a WarmupEvent ends this screen's save and navigates back, while an ErrorResponse
 * reloads the stored user. Taps on the distance unit selector also arrive over the bus and rescale
 * the distance bar before anything is saved.
 */
package com.velrevio.velrevio.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ClearPayload;
import com.velrevio.velrevio.events.payloads.DonePayload;
import com.velrevio.velrevio.events.payloads.RelativeSelectorPayload;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.SettingsUpdateRequest;
import com.velrevio.velrevio.views.CustomSeekBar;
import com.velrevio.velrevio.views.linearselector.LinearSelector;
import com.velrevio.velrevio.views.linearselector.LinearSelectorItem;
import com.velrevio.velrevio.views.relativeselector.RelativeSelector;
import com.velrevio.velrevio.views.relativeselector.RelativeSelectorItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPreferencesFragment extends BaseSettingsFragment {

    private RelativeSelector metricsSelector;
    private LinearSelector genderInterestSelector;
    private CustomSeekBar maxDistanceBar;
    private CustomSeekBar ageRangeBar;
    private RelativeSelector visualizationSelector;

    /**
     * Taken from SessionManager in bindViews and re-read after syncs and errors; savePreferences
     * writes the changed values into it before the sync is requested.
     */
    private User user;
    /**
     * Server field names changed by the latest save. It is cleared at the start of each save,
     * resent unchanged by the retry in onRequestFailed, and checked for "units" once the sync
     * succeeds.
     */
    private List<String> changedKeys = new ArrayList<>();
    /**
     * True when hosted by SettingsActivity; only then is visibility reported to that activity, and
     * navigating back may finish it instead of only popping the fragment.
     */
    private boolean inSettingsActivity = false;
    /**
     * Set while this screen's own save is syncing; other syncs post the same WarmupEvent.
     */
    private boolean syncRequested = false;

    public SearchPreferencesFragment() {
        super("SEARCH_PREFERENCES");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fr_search_preferences;
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_search_preferences_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        inSettingsActivity = getActivity() instanceof SettingsActivity;
    }

    private void notifyActivityVisibility(boolean visible){
        if(inSettingsActivity){
            ((SettingsActivity)getActivity()).setFragmentResumed(visible);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_preferences, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()){
            case android.R.id.home:
                navigateBack();
                break;
            case R.id.save_preferences:
                // savePreferences returns false when nothing goes through syncFields (no change,
                // or only the visualization style), so the screen closes at once; otherwise it
                // stays open until onSyncUser or onApiError.
                if (!savePreferences())
                    navigateBack();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void bindViews(View parent) {
        if (parent == null)
            return;

        // The user must be read before refreshAllSelectors, because every setup method reads it.
        user = SessionManager.getInstance().getUser();
        genderInterestSelector = (LinearSelector) parent.findViewById(R.id.ls_gender_interest);
        metricsSelector = (RelativeSelector) parent.findViewById(R.id.rs_metrics_selector);
        maxDistanceBar = (CustomSeekBar) parent.findViewById(R.id.sb_max_distance);
        // The initial scale follows the session's distance unit; later taps on the unit selector
        // rescale the bar through onLinearSelectedClicked.
        if(SessionManager.getInstance().getDistanceUnit() == User.DistanceUnit.IMPERIAL){
            maxDistanceBar.setMaxValueFactor(1.609f);
            maxDistanceBar.setResultSuffixValue(getString(R.string.settings_search_preferences_distance_unit_miles));
        }
        ageRangeBar = (CustomSeekBar) parent.findViewById(R.id.sb_age_range);
        visualizationSelector = (RelativeSelector) parent.findViewById(R.id.rs_visualization_style);
        refreshAllSelectors();
    }

    private void refreshAllSelectors(){
        setupGenderSelector();
        setupDistanceUnitSelector();
        setupDistanceBar();
        setupAgeRangeBar();
        setupVisualizationSelector();
    }

    private void setupDistanceBar() {
        // The bar spans 5 to 1000, and its upper thumb starts at the stored maximum; only
        // getMaxValue is read back on save.
        maxDistanceBar.setAbsoluteRange(5, 1000);
        maxDistanceBar.setMaxValue(user.getInterestedInMaxDistance());
    }

    private void setupAgeRangeBar() {
        if (user == null || ageRangeBar == null)
            return;
        // Under-age users get a floor of 16 and everyone else a floor of 18; the ceiling is 60 in
        // both cases.
        if(user.isUnderAge()){
            ageRangeBar.setAbsoluteRange(16, 60);
            // A stored minimum below the floor is raised to the floor, but a stored maximum below
            // the floor becomes 60. Example: an adult with min 0 and max 0 gets 18 to 60; an
            // under-age user with min 20 and max 14 gets 20 to 60.
            ageRangeBar.setMinValue(user.getInterestedInAgeMin() < 16 ? 16 : user.getInterestedInAgeMin());
            ageRangeBar.setMaxValue(user.getInterestedInAgeMax() < 16 ? 60 : user.getInterestedInAgeMax());
        }
        else{
            ageRangeBar.setAbsoluteRange(18, 60);
            ageRangeBar.setMinValue(user.getInterestedInAgeMin() < 18 ? 18 : user.getInterestedInAgeMin());
            ageRangeBar.setMaxValue(user.getInterestedInAgeMax() < 18 ? 60 : user.getInterestedInAgeMax());
        }
    }

    private void setupGenderSelector() {
        // Each option carries the string that savePreferences compares and saves ("male",
        // "female", "both"), and the option equal to the user's current value starts selected.
        final String selectedGender = user.getInterestedInGender();
        List<LinearSelectorItem> options = new ArrayList<>();
        options.add(new LinearSelectorItem(R.drawable.ic_boy_active, R.drawable.ic_boy, R.string.settings_search_preferences_gender_interest_male, "male", selectedGender.equals("male"), R.style.settings_search_genre_selected_label, R.style.settigns_search_genre_unselected_label, null, null));
        options.add(new LinearSelectorItem(R.drawable.ic_girl_active, R.drawable.ic_girl, R.string.settings_search_preferences_gender_interest_female, "female", selectedGender.equals("female"), R.style.settings_search_genre_selected_label, R.style.settigns_search_genre_unselected_label, null, null));
        options.add(new LinearSelectorItem(R.drawable.ic_girl_boy_active, R.drawable.ic_girl_boy, R.string.settings_search_preferences_gender_interest_both, "both", selectedGender.equals("both"), R.style.settings_search_genre_selected_label, R.style.settigns_search_genre_unselected_label, null, null));
        genderInterestSelector.setItems(options);
    }

    private void setupDistanceUnitSelector(){
        List<RelativeSelectorItem> options = new ArrayList<>();
        // Items carry the DistanceUnit constants as values, so savePreferences can cast
        // getSelectedValue straight back to User.DistanceUnit; only the second item takes a margin
        // from resources.
        options.add(new RelativeSelectorItem(R.string.settings_search_preferences_distance_unit, User.DistanceUnit.METRIC, user.getDistanceUnit().equals(User.DistanceUnit.METRIC), R.style.settings_search_app_standart_selected_label, R.style.settigns_search_app_standart_unselected_label, R.drawable.bg_blue_rounded_metrics_selector, R.drawable.bg_white_rounded_metrics_selector, null));
        options.add(new RelativeSelectorItem(R.string.settings_search_preferences_distance_unit_miles, User.DistanceUnit.IMPERIAL, user.getDistanceUnit().equals(User.DistanceUnit.IMPERIAL), R.style.settings_search_app_standart_selected_label, R.style.settigns_search_app_standart_unselected_label, R.drawable.bg_blue_rounded_metrics_selector, R.drawable.bg_white_rounded_metrics_selector, (int) getResources().getDimension(R.dimen.settings_search_relative_selector_margin)));
        metricsSelector.setItems(options);
    }

    private void setupVisualizationSelector() {
        final User.VisualizationStyle selectedStyle = user.getVisualizationStyle();
        List<RelativeSelectorItem> options = new ArrayList<>();
        // As with the unit selector, the values are VisualizationStyle constants that are cast
        // back on save.
        options.add(new RelativeSelectorItem(R.drawable.ic_visualization_style_normal_active, R.drawable.ic_visualization_style_normal_inactive, R.string.settings_search_preferences_default_app_style_normal, User.VisualizationStyle.NORMAL, selectedStyle.equals(User.VisualizationStyle.NORMAL), R.style.settings_search_app_standart_selected_label, R.style.settigns_search_app_standart_unselected_label, R.drawable.bg_blue_rounded_metrics_selector, R.drawable.bg_white_rounded_metrics_selector, null));
        options.add(new RelativeSelectorItem(R.drawable.ic_visualization_style_grid_active, R.drawable.ic_visualization_style_grid_inactive, R.string.settings_search_preferences_default_app_style_grid, User.VisualizationStyle.GRID, selectedStyle.equals(User.VisualizationStyle.GRID), R.style.settings_search_app_standart_selected_label, R.style.settigns_search_app_standart_unselected_label, R.drawable.bg_blue_rounded_metrics_selector, R.drawable.bg_white_rounded_metrics_selector, (int) getResources().getDimension(R.dimen.settings_search_relative_selector_margin)));
        visualizationSelector.setItems(options);
    }

    private boolean savePreferences() {
        // Starts from an empty list so that keys from an earlier save are not sent again.
        changedKeys.clear();

        // Each block compares the on-screen value with the user field, writes it into user only
        // when it differs, and adds the server key for that field.
        if (!user.getDistanceUnit().equals(metricsSelector.getSelectedValue())) {
            user.setDistanceUnit((User.DistanceUnit) metricsSelector.getSelectedValue());
            changedKeys.add("units");
        }

        if (!user.getInterestedInGender().equals(genderInterestSelector.getSelectedValue())) {
            String selectedGender = (String) genderInterestSelector.getSelectedValue();
            user.setInterestedInGender(selectedGender);
            changedKeys.add("suggest_gender");

            // The filter value is 0 when the chosen gender matches the current user's own, 1 for
            // the other gender, 2 for "both" and -1 otherwise; trackEvent sends -1 without a
            // value. Example: a male user choosing "female" logs 1, and with no session user both
            // "male" and "female" log 1.
            if (selectedGender != null) {
                User currentUser = SessionManager.getInstance().getUser();
                int filterValue;
                switch (selectedGender) {
                    case "male":
                        if(currentUser != null && currentUser.isMale()) {
                            filterValue = 0;
                        }
                        else {
                            filterValue = 1;
                        }
                        break;
                    case "female":
                        if(currentUser != null && !currentUser.isMale()) {
                            filterValue = 0;
                        }
                        else {
                            filterValue = 1;
                        }
                        break;
                    case "both":
                        filterValue = 2;
                        break;
                    default:
                        filterValue = -1;
                }
                trackEvent("FilterGender", filterValue);
            }
        }

        int selectedMaxDistance = maxDistanceBar.getMaxValue();
        if (user.getInterestedInMaxDistance() != selectedMaxDistance) {
            user.setInterestedInMaxDistance(selectedMaxDistance);
            changedKeys.add("suggest_distance_max");

            trackEvent("FilterDistance", selectedMaxDistance);
        }

        // A change at either end sends both age keys together, and the event carries no value.
        if (user.getInterestedInAgeMin() != ageRangeBar.getMinValue() || user.getInterestedInAgeMax() != ageRangeBar.getMaxValue()) {
            user.setInterestedInAgeMin(ageRangeBar.getMinValue());
            user.setInterestedInAgeMax(ageRangeBar.getMaxValue());
            changedKeys.add("suggest_age_min");
            changedKeys.add("suggest_age_max");

            trackEvent("FilterAge");
        }

        // The visualization style adds no key; it is saved through saveVisualizationStyle, not
        // syncFields.
        if (!user.getVisualizationStyle().equals(visualizationSelector.getSelectedValue())) {
            User.VisualizationStyle style = (User.VisualizationStyle) visualizationSelector.getSelectedValue();
            user.saveVisualizationStyle(style);
            // When the style is the only change, no sync follows, so the success toast and
            // ClearPayload are issued here and the caller then navigates back.
            if (changedKeys.isEmpty()) {
                Dialogs.showCenteredToastWithDuration(getActivity(), getString(R.string.dialog_correctly_saved_data), true);
                BusProvider.getBus().post(new ClearPayload());
            }

            int value = style == User.VisualizationStyle.GRID ? 1 : 0;

            trackEvent("GridView", value);
        }

        boolean ret;
        // True means a sync is in flight, and the screen waits for the bus reply.
        if (!changedKeys.isEmpty()) {
            ret = true;
            submitChanges();
        } else {
            ret = false;
        }
        return ret;
    }

    private void trackEvent(String label){
        trackEvent(label, -1);
    }

    /**
     * -1 marks "no value", so a real value of -1 is never sent; the label is always sent under
     * "label".
     */
    private void trackEvent(String label, int value){
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", label);

        if (value != -1) {
            params.put("value", value);
        }

        Analytics.trackEventWithParams(AnalyticsEvent.USER_EDIT_PREFERENCES, params);
    }

    private void submitChanges(){
        showProgress();
        // The flag is set before syncFields so that a WarmupEvent posted from within that call
        // still counts as this save's completion.
        syncRequested = true;
        SessionManager.getInstance().syncFields(SettingsUpdateRequest.fromKeys(changedKeys));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is reported to SettingsActivity only when hosted there; onPause reports
        // false.
        notifyActivityVisibility(true);

        Analytics.trackScreen(AnalyticsScreen.DISCOVERY_PREFERENCES);
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyActivityVisibility(false);
    }

    @Override
    protected void onRequestFailed(RequestType requestType) {
        super.onRequestFailed(requestType);
        switch (requestType){
            case SYNC_USER:
                // Resends the same changedKeys with a new progress indicator, and sets
                // syncRequested again so the next WarmupEvent still closes the screen.
                submitChanges(); // retry
                break;
        }
    }

    private void navigateBack(){
        // Inside SettingsActivity the pop may finish the activity; elsewhere the fragment is only
        // popped. DonePayload is posted after every exit, including the one after a successful
        // sync.
        if(inSettingsActivity)
            NavigationUtils.popFragmentOrFinish(getActivity(), getFragmentManager());
        else
            NavigationUtils.popFragment(getActivity(), getFragmentManager());

        BusProvider.getBus().post(new DonePayload());
    }

    @Subscribe
    public void onApiError(ErrorResponse errorResponse){
        switch (errorResponse.getRequestType()){
            case SYNC_USER:
                // Clearing the flag first means later WarmupEvents only refresh user. The user is
                // then reloaded from AppPreferences and re-read from SessionManager, so the next
                // save compares against whatever the session holds after that reload.
                syncRequested = false;
                dismissProgress();
                showRequestError(errorResponse);

                AppPreferences.loadUser(Velrevio.getContext());
                user = SessionManager.getInstance().getUser();
                break;
        }
    }

    @Subscribe
    public void onSyncUser(WarmupEvent syncEvent){
        // Any other sync only replaced the session user, which later saves compare against.
        if (!syncRequested) {
            user = SessionManager.getInstance().getUser();
            return;
        }
        // The flag is cleared first so that a second WarmupEvent does not repeat the toast and
        // navigation. Profiles are cleared from the session, and ClearPayload goes out only when
        // the distance unit changed.
        syncRequested = false;
        dismissProgress();
        Dialogs.showCenteredToastWithDuration(getActivity(), getString(R.string.dialog_correctly_saved_data), true);
        SessionManager.getInstance().clearProfiles();
        if(changedKeys.contains("units"))
            BusProvider.getBus().post(new ClearPayload());
        navigateBack();
    }

    @Subscribe
    public void onLinearSelectedClicked(RelativeSelectorPayload payload){
        // Every relative selector posts on each rebuild. The bar follows the unit selected on
        // screen; user keeps its unit until savePreferences compares the two.
        if(metricsSelector.getSelectedValue() == User.DistanceUnit.IMPERIAL) {
            maxDistanceBar.setMaxValueFactor(1.609f);
            maxDistanceBar.setResultSuffixValue(getString(R.string.settings_search_preferences_distance_unit_miles));
        } else {
            // Metric uses a factor of 1 and the default unit label; the result label is then
            // refreshed so the change shows before saving.
            maxDistanceBar.setMaxValueFactor(1);
            maxDistanceBar.setResultSuffixValue(getString(R.string.settings_search_preferences_distance_unit));
        }
        maxDistanceBar.updateResultLabel();
    }
}
