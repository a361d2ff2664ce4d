/*
 * Profile editing screen: it loads the session user into its views, collects edits to hobbies,
 * text fields, invisible mode and birthday, and sends only the fields that differ. The small
 * listener classes in this package call its package-private members. saveChanges records the
 * changed keys and calls syncUser, which sets syncRequested; the next WarmupEvent then shows a
 * toast and calls onSyncFinished. onSyncFinished closes the screen if the menu save set
 * savePending, and otherwise reloads the views. Photo changes arrive as MediaEvents, update the
 * local user and post their own WarmupEvent, so they finish the same way.
 */
package com.velrevio.velrevio.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.InstagramWebView;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.BlankPayload;
import com.velrevio.velrevio.events.payloads.DonePayload;
import com.velrevio.velrevio.events.payloads.IdleEvent;
import com.velrevio.velrevio.events.payloads.MediaEvent;
import com.velrevio.velrevio.events.payloads.UserPayload;
import com.velrevio.velrevio.events.payloads.VoidPayload;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.fragments.BaseProgressFragment;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.swipecards.grid.CardGridFragment;
import com.velrevio.velrevio.tags.TagsGroup;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.SettingsUpdateRequest;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CounterEditText;
import com.velrevio.velrevio.views.CustomEditText;
import com.velrevio.velrevio.views.CustomSwitch;
import com.velrevio.velrevio.views.submitcounteredittext.SubmitCounterEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen where the user edits their profile.
 */
public class EditProfileFragment extends BaseProgressFragment {

	private ViewGroup ageContainer;
	private RelativeLayout photosGridContainer;
	private ImageView profileBlurBackground;

	private View instagramContainer;
	private TextView instagramLabel;
	private View hobbiesContainer;
	private TextView hobbiesCounter;
	private TagsGroup hobbiesGroup;
	/**
	 * Package-private so HobbyTextChangedListener can toggle its submit control.
	 */
	SubmitCounterEditText addHobbyEditText;
	private View aboutMeContainer;
	private CounterEditText aboutMeEditText;
	private CustomEditText jobTitleEditText;
	private CustomEditText educationEditText;
	/**
	 * Checked means invisible, i.e. dating mode off. The dialog listeners set it directly.
	 */
	CustomSwitch invisibleModeSwitch;

	private ViewGroup invisibleModeContainer;
	private ViewGroup termsOfUseContainer;

	private TextView invisibleModeDescription;
	private TextView ageTitle;
	private TextView ageButton;
	/**
	 * AgeClickListener turns this red when the age cannot be edited.
	 */
	TextView ageInfo;

	/**
	 * Local working copy of the session user. saveChanges applies edits to it, and it is re-read
	 * whenever another sync replaces the session user.
	 */
	User user;

	/**
	 * Hobby list currently shown. It is filled from the user on load, replaced from the tag group
	 * after a delete, and appended to by addHobby only while below 6.
	 */
	private List<String> hobbies;
	/**
	 * API keys changed by the latest saveChanges. They are cleared at its start and kept
	 * afterwards, so onRequestFailed can resend the same keys.
	 */
	private List<String> changedFields = new ArrayList<>();
	/**
	 * saveChanges does not compare hobbies with the user, so this flag alone decides whether they
	 * are sent.
	 */
	private boolean hobbiesChanged = false;
	/**
	 * Set when the menu save started a sync, so onSyncFinished closes the screen instead of
	 * reloading it.
	 */
	private boolean savePending = false;
	/**
	 * Set while this screen's own change is syncing; other syncs post the same WarmupEvent.
	 */
	private boolean syncRequested = false;
	/**
	 * Birthday chosen in the picker, held until the next saveChanges applies it and clears it.
	 */
	private String pendingBirthday;
	/**
	 * Decides between pop-or-finish and a plain pop in closeScreen.
	 */
	private boolean isSettingsActivity = false;

	public EditProfileFragment(){
		super("EDIT_PROFILE");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The bus stays registered until onDestroy, so events can arrive while no view exists.
		// Most view updates check for null because of this.
		registerBus();

		isSettingsActivity = getActivity() instanceof SettingsActivity;
		if (isSettingsActivity) {
			((SettingsActivity)getActivity()).setFragmentResumed(true);
			((SettingsActivity)getActivity()).setBackNavigationDisabled(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes without saving. Save closes at once only when nothing had to be synced;
		// otherwise savePending closes the screen once the sync ends.
		boolean isHandled = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				closeScreen();
				break;
			case R.id.save_profile:
				if (validateAndSave()) {
					closeScreen();
				}
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isHandled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fr_edit_profile, container, false);

		ageContainer 			= (ViewGroup) root.findViewById(R.id.vg_age);
		photosGridContainer 	= (RelativeLayout) root.findViewById(R.id.rl_photos_grid_container);
		profileBlurBackground   = (ImageView) root.findViewById(R.id.iv_profile_blur_background);

		if (!AppPreferences.hasSeenEditProfile()) {
			AppPreferences.markEditProfileSeen();
		}

		setStatusBarColor(R.color.blue);

		instagramContainer  	= root.findViewById(R.id.vw_instagram_container);
		instagramLabel 			= (TextView) root.findViewById(R.id.tv_instagram_label);
		hobbiesContainer   		= root.findViewById(R.id.vw_hobbies_container);
		hobbiesCounter 			= (TextView) root.findViewById(R.id.tv_hobbies_counter);
		hobbiesGroup    		= (TagsGroup) root.findViewById(R.id.tg_hobbies);
		addHobbyEditText 		= (SubmitCounterEditText) root.findViewById(R.id.et_add_hobby);
		aboutMeContainer 		= root.findViewById(R.id.vw_about_me_container);
		aboutMeEditText 		= (CounterEditText) root.findViewById(R.id.et_about_me);
		jobTitleEditText    	= (CustomEditText) root.findViewById(R.id.et_job_title);
		educationEditText 		= (CustomEditText) root.findViewById(R.id.et_education_title);
		invisibleModeSwitch		= (CustomSwitch) root.findViewById(R.id.cs_invisible_mode);
		invisibleModeContainer 	= (ViewGroup)root.findViewById(R.id.vg_invisible_mode);
		termsOfUseContainer     = (ViewGroup)root.findViewById(R.id.vg_terms_of_use);

		invisibleModeDescription    = (TextView)root.findViewById(R.id.tv_invisible_mode_description);
		invisibleModeDescription.setText(StringUtils.getGenderedString("edit_profile_invisible_mode_description"));

		// Runs before loadUser so updateAgeViews can find these views.
		bindAgeViews(root);

		// Runs before loadUser refreshes the tags, so they wrap within this width.
		hobbiesGroup.setMaxWidth(computeTagsMaxWidth());

		bindListeners();
        // true builds the photo grid. Sync reloads pass false and keep the existing grid.
        loadUser(true);

		ViewUtils.setTouchHideKeyboard(getActivity(), root, true, true);

		return root;
	}

	private void bindAgeViews(View view) {
		ageTitle = (TextView) view.findViewById(R.id.tv_age_title);
		ageButton = (TextView) view.findViewById(R.id.tv_age_btn);
		ageInfo = (TextView) view.findViewById(R.id.tv_age_info);
	}

	/**
	 * The locked message goes with AgeClickListener refusing to open the picker.
	 */
	private void updateAgeViews() {
		if (user != null) {
			if (ageTitle != null) {
				ageTitle.setText(getString(R.string.settings_search_preferences_age_range_title));
			}
			if (ageButton != null) {
				ageButton.setText(Integer.toString(user.getAge()));
			}
			if (ageInfo != null) {
				if (user.isAgeLocked()) {
					ageInfo.setText(R.string.edit_profile_age_already_changed);
				} else {
					ageInfo.setText(R.string.edit_profile_age_info_editable);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(AnalyticsScreen.EDIT_PROFILE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the text stashed by saveTextFields once the view is gone.
		AppPreferences.clearSettings();
	}

	private void bindListeners() {
		instagramContainer.setOnClickListener(new InstagramClickListener(this));
		hobbiesGroup.setOnDeletedTagListener(new HobbyDeletedListener(this));
		addHobbyEditText.setOnTextChangedListener(new HobbyTextChangedListener(this));
		addHobbyEditText.setOnSubmitClickListener(new HobbySubmitListener(this));
		// Bound before loadUser sets the switch; onInvisibleModeChanged explains why that first
		// set opens no dialog.
		invisibleModeSwitch.setOnCheckedChangeListener(new InvisibleModeSwitchListener(this));
		termsOfUseContainer.setOnClickListener(new TermsClickListener(this));
		ageContainer.setOnClickListener(new AgeClickListener(this));
	}

	/**
	 * Checked means invisible, and only two changes open dialogs: going invisible while dating is
	 * on, and going visible while dating is off. Whenever the switch is set to match the user
	 * (checked equals not dating), as loadUser and the Cancel and Enable listeners do, neither
	 * branch matches, so no dialog loops. Nothing is saved here; the dialogs' Continue and save
	 * actions call saveChanges.
	 */
	void onInvisibleModeChanged(boolean isChecked) {
		if (user.isDatingModeEnabled() && isChecked) {
			if (user.isAbleToEnableInvisibleMode()) {
				Dialogs.showTwoButtonDialog(getActivity(), getString(R.string.edit_profile_dialog_invisible_mode_title), getString(R.string.edit_profile_dialog_invisible_mode_warning), getString(R.string.button_continue), new RetryInvisibleModeListener(this), new CancelInvisibleModeListener(this));
			} else {
				invisibleModeSwitch.setChecked(false);
				Dialogs.showTimedDialog(getActivity(), getString(R.string.edit_profile_dialog_invisible_mode_title), getString(R.string.edit_profile_dialog_invisible_mode_remaining_time), user.getRemainingTimeUntilAbleToEnableInvisibleMode());
			}
		} else if (!user.isDatingModeEnabled() && !isChecked) {
			Dialogs.showInvisibleModeOffDialog(getActivity(), new SaveOnDismissListener(this), new EnableInvisibleModeListener(this));
		}
	}

	/**
	 * Saves right away, so any other pending edits are sent along with the birthday.
	 */
	void setBirthday(String birthday) {
		pendingBirthday = birthday;
		saveChanges();
	}

	/**
	 * Returns true only when the screen can close now. With a null user, saveChanges does nothing
	 * and returns false, so the screen closes at once. When too few photos are present, the
	 * message is shown and the screen stays open.
	 */
	private boolean validateAndSave() {
		boolean shouldCloseScreen = false;
		if (user == null || user.hasMinimumRequiredPhotos()) {
			if (saveChanges()) {
				savePending = true;
			} else {
				shouldCloseScreen = true;
			}
		} else {
			Dialogs.showMessage(
					(Activity)getActivity(),
					getString(R.string.edit_profile_min_profile_photos_validation_error_title),
					getMinPhotosMessage()
			);
		}
		return shouldCloseScreen;
	}

	private String getMinPhotosMessage() {
		// For example, 3 required gives the visible-mode message with 3, while 1 or 0 gives the
		// invisible-mode message.
		int requiredPhotos = user.getMinPhotosRequired();
		if (requiredPhotos > 1) {
			return getString(R.string.edit_profile_min_profile_photos_validation_error_visible_mode_message, requiredPhotos);
		} else {
			return getString(R.string.edit_profile_min_profile_photos_validation_error_invisible_mode_message);
		}
	}

	final void onInstagramClicked() {
		if (!user.hasInstagramLinked()) {
			connectInstagram();
		} else {
			Dialogs.showCancelableClickDialog(getActivity(), getString(R.string.edit_profile_disconnect_instagram), getString(R.string.edit_profile_disconnect_instagram_text), new DisconnectInstagramListener(this));
		}
	}

	final void onInstagramDisconnected() {
		// Label "Instagram" with value 0 for disconnecting; connectInstagram sends 1.
		trackEvent("Instagram", 0);
		showProgress();
		ApiManager.unbindInstagram2();
	}

	private void connectInstagram() {
		trackEvent("Instagram", 1);
		// onActivityResult matches request code 108.
		NavigationUtils.startActivityForResultWithSlideIn(getActivity(), InstagramWebView.class, 108, null);
	}

	private void updateInstagramLabel() {
		if (instagramLabel != null && user != null) {
			instagramLabel.setText(user.hasInstagramLinked() ? getString(R.string.edit_profile_disconnect_instagram) : getString(R.string.edit_profile_connect_instagram));
		}
	}

	private int computeTagsMaxWidth() {
		// Screen width minus the margin and padding on both sides, e.g. 1080 - 2*(16+24) = 1000
		// px.
		return (int)(ViewUtils.getScreenWidth() - 2*(getResources().getDimension(R.dimen.edit_profile_item_margin) + getResources().getDimension(R.dimen.settings_edit_profile_card_padding)));
	}

	boolean isHobbyTextLongEnough(int hobbyTextLength) {
		// For example, "ab" (2) keeps submit hidden and "abc" (3) shows it.
		return hobbyTextLength >= 3;
	}

	private boolean hasMaxHobbies() {
		return hobbies.size() >= 6;
	}

	final void onHobbyDeleted() {
		// After a delete the tag group holds the current list, so it replaces the local one.
		hobbies = hobbiesGroup.getTagList();
		updateHobbiesCounter();
		hobbiesChanged = true;
	}

	void addHobby(String hobby) {
		// Blank text, or a 7th hobby, is ignored without feedback.
		if (!StringUtils.isBlank(hobby) && !hasMaxHobbies()) {
			hobbies.add(hobby);
			refreshHobbyTags();
			updateHobbiesCounter();
			hobbiesChanged = true;
		}
	}

	private void refreshHobbyTags() {
		if (hobbiesGroup != null) {
			hobbiesGroup.setTagsAndRefresh(hobbies, true);
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateHobbiesCounter() {
		if (hobbiesCounter != null && hobbies != null) {
			// For example, 4 hobbies shows "4/6".
			hobbiesCounter.setText(hobbies.size() + "/6");
		}
	}

	final void updateAddHobbyVisibility() {
		if (addHobbyEditText != null) {
			addHobbyEditText.setVisibility(hasMaxHobbies() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * These sections are shown only while dating mode is on, i.e. the user is not invisible.
	 */
	private void updateSectionVisibility() {
		if (user != null) {
			if (instagramContainer != null) {
				instagramContainer.setVisibility(user.isDatingModeEnabled() ? View.VISIBLE : View.GONE);
			}
			if (hobbiesContainer != null) {
				hobbiesContainer.setVisibility(user.isDatingModeEnabled() ? View.VISIBLE : View.GONE);
			}
			if (aboutMeContainer != null) {
				aboutMeContainer.setVisibility(user.isDatingModeEnabled() ? View.VISIBLE : View.GONE);
			}
			if (ageContainer != null) {
				ageContainer.setVisibility(user.isDatingModeEnabled() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Re-reads the session user and repaints every section. The text fields prefer values stashed
	 * by saveTextFields, so edits survive a photo delete or a trip to photo upload.
	 */
	private void loadUser(boolean shouldUpdatePhotos) {
		user = SessionManager.getInstance().getUser();

		updateSectionVisibility();

		if (photosGridContainer != null) {
			// The grid area is sized to the card's top offset.
			photosGridContainer.getLayoutParams().height = CardDimensions.getInstance().getCardTop(getContext());
		}

		if (shouldUpdatePhotos && user != null) {
			showPhotosGrid();
		}

		updateInstagramLabel();
		if (user != null) {
			hobbies = user.getHobbies();
		}
		// A missing list becomes empty so counting and adding work.
		if (hobbies == null) {
			hobbies = new ArrayList<>();
		}
		refreshHobbyTags();
		updateHobbiesCounter();
		updateAddHobbyVisibility();

		if (user != null) {
			if (aboutMeEditText != null) {
				aboutMeEditText.setText(AppPreferences.getAboutSelf() != null ? AppPreferences.getAboutSelf() : user.getDescription());
			}
			if (jobTitleEditText != null) {
				jobTitleEditText.setText(AppPreferences.getJob() != null ? AppPreferences.getJob() : user.getJobTitle());
			}
			if (educationEditText != null) {
				educationEditText.setText(AppPreferences.getEducation() != null ? AppPreferences.getEducation() : user.getEducation());
			}
			if (invisibleModeContainer != null) {
				invisibleModeContainer.setVisibility(View.VISIBLE);
			}
			if (invisibleModeSwitch != null) {
				// A switch that already matches the user opens no dialog (see
				// onInvisibleModeChanged).
				invisibleModeSwitch.setChecked(!user.isDatingModeEnabled());
			}

			updateAgeViews();
		}
	}

	private void showPhotosGrid() {
		CardGridFragment gridFragment = new CardGridFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("photos", user.getPhotos(false));
		args.putBoolean("is_edit_mode_enabled", true);
		gridFragment.setArguments(args);
		gridFragment.setGridListener(new PhotoGridListener(this));
		// Replacing in the same container swaps the grid instead of stacking it;
		// commitAllowingStateLoss lets this run even after state has been saved.
		getChildFragmentManager().beginTransaction().replace(R.id.fl_photos_grid, gridFragment, "CARD_GRID_PHOTOS").commitAllowingStateLoss();
	}

	private void trackField(String fieldName) {
		trackEvent(fieldName, -1);
	}

	/**
	 * Copies each view value that differs from the user onto the user, records its key and tracks
	 * it. It then syncs if any key was recorded and returns whether a sync started. For example,
	 * if only the job text changed, changedFields becomes [job_title], syncUser runs and the
	 * result is true. It reads the text views and switch without null checks, so it needs the view
	 * to exist.
	 */
	final boolean saveChanges() {
		boolean profileChanged = false;
		if (changedFields != null && user != null) {
			changedFields.clear();
			if (hobbiesChanged) {
				hobbiesChanged = false;
				user.setHobbies(hobbies);
				changedFields.add("hashtags");
				trackField("Hobbies");
			}
			final String aboutMe = aboutMeEditText.getText().toString();
			if (!aboutMe.equals(user.getDescription())) {
				user.setDescription(aboutMe);
				changedFields.add("description");
				trackField("AboutMe");
			}
			final String job = jobTitleEditText.getText().toString();
			if (!job.equals(user.getJobTitle())) {
				user.setJobTitle(job);
				changedFields.add("job_title");
				trackField("Work");
			}
			final String education = educationEditText.getText().toString();
			if (!education.equals(user.getEducation())) {
				user.setEducation(education);
				changedFields.add("education");
				trackField("Education");
			}
			// Switch and mode disagree when checked equals dating: dating on with the switch
			// checked sets dating off and tracks ChooseMode with value 0.
			if (invisibleModeSwitch.isChecked() == user.isDatingModeEnabled()) {
				user.setIsDatingModeEnabled(!invisibleModeSwitch.isChecked());
				changedFields.add("is_dating");
				trackEvent("ChooseMode", !invisibleModeSwitch.isChecked() ? 1 : 0);
			}

			if (pendingBirthday != null) {
				user.setBirthday(pendingBirthday);
				pendingBirthday = null;
				changedFields.add("birthday");
			}

			if (!changedFields.isEmpty()) {
				syncUser();
				profileChanged = true;
			}
		}

		return profileChanged;
	}

	/**
	 * A value of -1 leaves out the "value" parameter, which trackField relies on.
	 */
	private void trackEvent(String label, int value) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("label", label);
		if (value != -1) {
			params.put("value", value);
		}
		Analytics.trackEventWithParams(AnalyticsEvent.USER_EDIT_PROFILE, params);
	}

	private void persistUser() {
		if (user != null) {
			// Media changes are already done on the server, so the session only takes the local
			// copy. The flagged WarmupEvent then ends with the save toast.
			SessionManager.getInstance().replaceUser(user);
			syncRequested = true;
			BusProvider.getBus().post(new WarmupEvent(0));
		}
	}

	private void syncUser() {
		showProgress();
		// Set before the request so the completion WarmupEvent is recognised as this screen's own.
		syncRequested = true;
		SessionManager.getInstance().syncFields(SettingsUpdateRequest.fromKeys(changedFields));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getBus().post(new VoidPayload());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBus();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 108, success shows progress, flags the next WarmupEvent as this screen's own, calls
		// setUser2, then falls through to super. Any other result code for 108 returns without
		// calling super. Other request codes go straight to super.
		switch (requestCode) {
			case 108:
				if (resultCode == Activity.RESULT_OK) {
					showProgress();
					syncRequested = true;
					ApiManager.setUser2();
					break;
				}
				return;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRequestFailed(RequestType requestType) {
		super.onRequestFailed(requestType);
		switch (requestType) {
			case SYNC_USER:
				// Retries with the changedFields left from the failed save.
				syncUser();
				break;
		}
	}

	@Override
	protected void showRequestDialog(RequestType requestType) {
		switch(requestType) {
			case SYNC_USER:
				// Reloads the stored user through AppPreferences, then finishes as if the sync had
				// completed.
				AppPreferences.loadUser(Velrevio.getInstance());
				onSyncFinished();
				break;
		}
	}

	private void onSyncFinished() {
		if (savePending) {
			closeScreen();
		} else {
			// false keeps the current photo grid and refreshes only the other views.
			loadUser(false);
		}
	}

	private void closeScreen() {
		if (isSettingsActivity) {
			// In SettingsActivity the fragment may be the last one, so the activity can finish;
			// otherwise it is only popped.
			NavigationUtils.popFragmentOrFinish(getActivity(), getFragmentManager());
		} else {
			NavigationUtils.popFragment(getActivity(), getFragmentManager());
		}
		BusProvider.getBus().post(new DonePayload());
	}

	/** Otto ------------------------------------------------------------------------------------**/
	/**
	 * Closes the {@link EditProfileFragment} when the back button is pressed.
	 */
	@Subscribe
	public void onBackPressed(IdleEvent event) {
		closeScreen();
	}

	@Subscribe
	public void onActionMediaEvent(final MediaEvent payload) {
		// Events arriving with no user are ignored. Every other sender still goes to persistUser
		// after the switch.
		if (user != null) {
			switch (payload.getSender()) {
				case ADD_MEDIA:
					user.addMedia(payload.getMedia());
					break;
				case DELETE_MEDIA:
					// Delete ends its progress here; add and move wait for the WarmupEvent that
					// persistUser posts.
					dismissProgress();
					user.removeMedia(payload.getMedia());
					break;
				case MOVE_MEDIA:
					user.moveMedia(payload.getMedia(), payload.getLabel());
					break;
			}
			persistUser();
		}
	}

	@Subscribe
	public void onUnbindedInstagram(UserPayload payload) {
		if (payload.getUser() != null) {
			showProgress();
			// The received instance becomes both the local and the session user. The flagged
			// WarmupEvent then shows the toast and reloads.
			User user = payload.getUser();
			SessionManager.getInstance().getUser().updateLocalDataOnNewUserInstanceReceived(user);

			this.user = user;
			SessionManager.getInstance().replaceUser(this.user);
			syncRequested = true;
			BusProvider.getBus().post(new WarmupEvent(0));
		}
	}

	@Subscribe
	public void onSyncUser(WarmupEvent event) {
		// Any other sync only replaced the session user, which later saves compare against.
		if (!syncRequested) {
			user = SessionManager.getInstance().getUser();
			return;
		}
		syncRequested = false;
		dismissProgress();
		Dialogs.showToastWithDuration(getActivity(), getString(R.string.dialog_correctly_saved_data), true);
		onSyncFinished();
	}

	@Subscribe
	public void onApiError(ErrorResponse response) {
		final RequestType requestType = response.getRequestType();
		// Only media, Instagram-unbind and sync failures concern this screen; any other request
		// type is ignored.
		if (requestType == RequestType.DELETE_MEDIA || requestType == RequestType.ADD_MEDIA
				|| requestType == RequestType.MOVE_MEDIA || requestType == RequestType.UNBIND_INSTAGRAM
				|| requestType == RequestType.SYNC_USER) {
			dismissProgress();
			if (requestType == RequestType.SYNC_USER) {
				// Clearing the flag makes the next unrelated WarmupEvent only refresh the user.
				syncRequested = false;
				showRequestError(response);
			} else {
				response.showAlert(getActivity());
			}
			if (requestType == RequestType.DELETE_MEDIA) {
				dismissProgress();
			}
		}
	}

	@Subscribe
	public void onProfileReloadEvent(BlankPayload blankPayload) {
		// A remote update closes the screen with a notice, so edits are not made against stale
		// data.
		Dialogs.showCenteredToast(getContext(), getString(R.string.edit_profile_closed_by_remote_update));
		closeScreen();
	}

	/**
	 * Stores the three text fields in AppPreferences, where loadUser reads them first. Each is
	 * written only when its text is not null.
	 */
	final void saveTextFields() {
		if (jobTitleEditText.getText() != null) {
			AppPreferences.setJob(jobTitleEditText.getText().toString());
		}
		if (educationEditText.getText() != null) {
			AppPreferences.setEducation(educationEditText.getText().toString());
		}
		if (aboutMeEditText.getText() != null) {
			AppPreferences.setAboutSelf(aboutMeEditText.getText().toString());
		}
	}
}
