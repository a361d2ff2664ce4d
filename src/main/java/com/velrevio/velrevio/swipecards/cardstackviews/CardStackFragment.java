/*
 * Shows one profile as a card with a blurred background, a photo area that switches between a
 * swipeable pager and a paged grid, and a details panel. onCreate reads its settings from the
 * saved state or the arguments. onCreateView builds and wires the views once; refreshViews then
 * pushes the profile into both adapters, the details panel and whichever photo view is active.
 * Switching photo mode goes through togglePhotosType, which redraws, fading on KitKat and later,
 * and writes the new mode back into stateBundle. Bus handlers registered in onCreate and
 * unregistered in onDestroy act only on events whose id matches this card's profile, and a
 * Handler-based wink timer is set up in onResume and cleared in onPause.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.ModalActivity;
import com.velrevio.velrevio.activities.ProfileAction;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.RateType;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.AnimationBuilder;
import com.velrevio.velrevio.engines.AnimationType;
import com.velrevio.velrevio.engines.MediaPagerAdapter;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.payloads.ChatRequestEvent;
import com.velrevio.velrevio.events.payloads.ClearedPayload;
import com.velrevio.velrevio.events.payloads.EnabledState;
import com.velrevio.velrevio.events.payloads.IdlePayload;
import com.velrevio.velrevio.events.payloads.NamePair;
import com.velrevio.velrevio.events.payloads.NoopPayload;
import com.velrevio.velrevio.events.payloads.ResetPayload;
import com.velrevio.velrevio.events.payloads.ToggleState;
import com.velrevio.velrevio.events.payloads.ValuePayload;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.gallery.GalleryImageActivity;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;
import com.velrevio.velrevio.swipecards.grid.GridPagerAdapter;
import com.velrevio.velrevio.ui.InstagramUtils;
import com.velrevio.velrevio.ui.UiUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomViewPager;
import com.velrevio.velrevio.views.PagerIndicatorView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * onCreate fills the bundle-backed settings and onCreateView fills the view references. onDestroy
 * sets the views, the adapters and the profile back to null.
 */
public class CardStackFragment extends BaseFragment {

    /**
     * Read once when the class is loaded, so Velrevio.getInstance() must already return a usable context at
     * that point.
     */
    static final int transitionDuration = Velrevio.getInstance().getResources().getInteger(R.integer.transition_duration_low);
    /**
     * Read from the bundle key "profile", replaced by updateProfile and written back in
     * onSaveInstanceState. Several methods call it without a null check, so the arguments must
     * carry a profile before onCreateView runs.
     */
    Profile profile;
    // View declaration
    CardFragmentDetails details;
    PagerIndicatorView pageIndicator;
    /**
     * Made distinct per instance by the constructor, which appends the static counter: the first
     * fragment created gets CARD_FRAGMENT_TAG_0 and the third gets CARD_FRAGMENT_TAG_2.
     */
    public String fragmentTagPrefix = "CARD_FRAGMENT_TAG_";
    /**
     * Shared by every instance and only ever incremented, in the constructor.
     */
    private static int instanceCounter = 0;
    /**
     * Set only through newInstance and attached to the back button once in onCreateView. It is not
     * stored in any bundle.
     */
    private View.OnClickListener backClickListener;
    /**
     * Cached intrinsic height of an indicator drawable, shared by all instances; 0 means not
     * measured yet. layoutIndicators and layoutGridIndicators fill it from different drawables,
     * and whichever runs first in the process sets the value both then use.
     */
    private static int indicatorHeight = 0;
    private MediaPagerAdapter pagerAdapter;
    private GridPagerAdapter gridAdapter;
    /**
     * Either the saved state or the arguments bundle. saveState writes the current settings back
     * into this same object, so later reads of it see a toggled photo mode.
     */
    private Bundle stateBundle;
    // Buttons
    private ImageView backButton;
    private ImageView photosTypeButton;
    // Layout
    private View cardView;
    private CustomViewPager photosPager;
    private CustomViewPager photosGrid;
    /**
     * onCreate never leaves this null: it defaults to PAGER, and resolvePhotosType may then
     * override it.
     */
    CardStackMode photosType;
    private ImageView blurBackground;
    private RelativeLayout photosContainer;
    /**
     * Recreated on every onResume and cancelled in onPause. Until the first resume it is null, and
     * the incognito expand and collapse animations then do nothing.
     */
    private AnimationBuilder heightAnimator;
    /**
     * Replaced together with winkRunnable in scheduleWink, after the old runnable is removed from
     * the old handler, so only the latest runnable stays posted.
     */
    private Handler handler;
    private Runnable winkRunnable;
    /**
     * Holds the value returned by details.setLikeButtonVisibility before the shared-element gallery
     * opened, restored in onResume; -1 means nothing is pending.
     */
    private int pendingTransition = -1;
    /**
     * Saved under has_back_button; it also lets the pager indicator and mode button show when
     * hasPhotoIndicators is false.
     */
    private boolean hasBackButton;
    /**
     * Mirrors the last ToggleState event received on the bus.
     */
    boolean photoClicked = false;
    /**
     * -1 means the photo container takes the card top from CardDimensions as its height; any other
     * value is used directly as the height in pixels.
     */
    private int fixedPhotoHeight = -1;
    /**
     * Passed to the details panel. When false, the pager indicator and mode button are only made
     * visible if the back button is showing.
     */
    private boolean hasPhotoIndicators = true;
    /**
     * Set to false when a gallery activity is launched and back to true in onResume. onStop does
     * its cleanup only while this is true, so a stop caused by opening the gallery skips it.
     */
    private boolean inGallery = true;
    /**
     * Handed to the details panel in setupDetails. Like the back listener, it does not survive in
     * a bundle.
     */
    private SwipeCallback callback;
    /**
     * A single tap listener shared by the pager and grid adapters, built around this fragment.
     */
    private CardClickListener photoListener = new PhotoClickHandler(this);

    public CardStackFragment() {
        super("CARD_FRAGMENT_TAG");
        // Appends the counter before incrementing it, so suffixes start at 0.
        this.fragmentTagPrefix += instanceCounter;
        instanceCounter++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. Both use the same keys, because
        // onSaveInstanceState writes exactly what is read below, so without saved state the
        // arguments from newInstance are required.
        if (savedInstanceState != null) {
            stateBundle = savedInstanceState;
        } else {
            stateBundle = getArguments();
        }
        profile = stateBundle.getParcelable("profile");
        hasBackButton = stateBundle.getBoolean("has_back_button", false);
        // Arguments built by the three-argument newInstance lack this key, so such cards fall back
        // to -1, the card top height.
        fixedPhotoHeight = stateBundle.getInt("fixed_photo_container_height", -1);
        hasPhotoIndicators = stateBundle.getBoolean("has_photo_indicators", true);
        // Written with putSerializable in onSaveInstanceState. No newInstance overload sets it, so
        // the first creation starts at PAGER.
        photosType = (CardStackMode) stateBundle.get("card_photos_type");
        if (photosType == null) {
            photosType = CardStackMode.PAGER;
        }
        // For any profile other than the current user's, the saved or default mode is replaced by
        // the user's visualization style. A GRID mode saved for another user's card turns back
        // into PAGER when the user's style is not GRID.
        resolvePhotosType();
        // Registered before any view exists, so the handlers below can fire before onCreateView.
        // That is why most of them check details for null.
        registerBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cardView is cleared only in onDestroy, so a later onCreateView returns the same
        // hierarchy with its adapters and positions intact. Only the discovery-tab details height
        // is refreshed on that path.
        if (cardView != null) {
            if (UiUtils.isDiscoveryTab()) {
                CardFragmentDetails basicCardFragmentDetails = (CardFragmentDetails) cardView.findViewById(R.id.vg_card_details_container);
                basicCardFragmentDetails.setLayoutHeight(CardDimensions.getInstance().getBasicDetailsHeight(getContext()));
            }
            return cardView;
        }

        // Initialize the necessary view
        cardView = inflater.inflate(R.layout.v_card_content, container, false);
        blurBackground = (ImageView) cardView.findViewById(R.id.iv_blur_background);
        backButton = (ImageView) cardView.findViewById(R.id.bt_back);
        // The listener is null when the card was built by the three-argument newInstance or
        // recreated from saved state, which leaves the button without a click handler.
        backButton.setOnClickListener(backClickListener);
        setBackButtonVisible(hasBackButton);
        // Order matters. The photos container creates the adapters, the indicator and the type
        // button, and setupDetails binds the details panel; refreshViews uses all of them.
        setupPhotosContainer(cardView);
        setupDetails(cardView);
        // Fill the views with real values
        refreshViews();
        return cardView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the gallery: the activity starts it, so the result never reaches this
        // fragment's onActivityResult; what was held back for it is restored here.
        inGallery = true;
        // Covers the shared-element path. When pendingTransition is still -1, either nothing was
        // hidden or onActivityResult already restored it.
        if (details != null && pendingTransition != -1) {
            details.setLikeButtonVisibility(pendingTransition);
            pendingTransition = -1;
        }
        // Height depends on the current tab, which is looked up again on every resume;
        // initAnimations replaces the animator that onPause cancelled.
        updateContainerHeight();
        applyCardMargins();
        initAnimations();
        scheduleWinkIfNeeded();
    }

    /**
     * Pushes the current profile into every part of the card; called on first inflation and from
     * updateProfile. It needs the views from onCreateView, because loadBlurBackground and
     * updatePhotosView use them.
     */
    private void refreshViews() {
        loadBlurBackground();
        if (gridAdapter != null) {
            gridAdapter.updateProfile(profile);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setMedia(this.profile.getPhotos());
        }
        refreshDetailsProfile();
        updatePhotosView();
    }

    /**
     * The delay is in milliseconds. With a null argument it is the user's wink wait times 1000, so
     * a wait of 30 gives 30000. A non-null argument is used as given, which is why
     * scheduleWinkIfNeeded multiplies before calling.
     */
    private void scheduleWink(@Nullable Integer wink) {
        User user = SessionManager.getInstance().getUser();
        // Removes the previous runnable from the old handler first; otherwise it would still fire
        // after the new one is posted.
        if (handler != null) {
            handler.removeCallbacks(winkRunnable);
        }
        winkRunnable = new WinkRunnable(this);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        handler = new Handler();
        long delay;
        if (wink == null) {
            delay = user.getWinkInfo().getWait() * 1000;
        } else {
            delay = wink;
        }
        handler.postDelayed(winkRunnable, delay);

    }

    /**
     * A fresh builder on each resume, with the default animation duration from resources.
     */
    private void initAnimations() {
        heightAnimator = new AnimationBuilder();
        heightAnimator.setDuration(getResources().getInteger(R.integer.default_animation_duration));
    }

    /**
     * Schedules only when there is a session user who cannot send a wink right now. The wait is
     * converted to milliseconds here because scheduleWink does not convert a non-null argument.
     */
    private void scheduleWinkIfNeeded() {
        User user = SessionManager.getInstance().getUser();
        if (user != null && !user.canSendWink()) {
            scheduleWink(user.getWinkInfo().getWait() * 1000);
        }
    }

    // Update data
    public void updateProfile(Profile profile) {
        assignProfile(profile);
        refreshViews();
    }

    private void assignProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("profile", profile);
        outState.putSerializable("card_photos_type", this.photosType);
        outState.putBoolean("has_back_button", hasBackButton);
        outState.putInt("fixed_photo_container_height", fixedPhotoHeight);
        outState.putBoolean("has_photo_indicators", hasPhotoIndicators);
        super.onSaveInstanceState(outState);
    }

    private void setCallback(SwipeCallback callback) {
        this.callback = callback;
    }

    private void setBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
    }

    private void loadBlurBackground() {
        // Uses the profile thumbnail rather than a full photo as the blurred background source.
        ViewUtils.loadImage(getContext(), blurBackground, profile.getThumbnail(), 3);
    }

    public void setBackButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void setupDetails(View rootView) {
        details = (CardFragmentDetails) rootView.findViewById(R.id.vg_card_details_container);
        // Passes the callback from newInstance, which is null after recreation from saved state,
        // together with a new EmptyStateCallback bound to this fragment.
        details.bindProfile(profile, callback, new EmptyStateCallback(this), hasPhotoIndicators);
    }

    /**
     * Locking stops both photo views from scrolling and turns off deck animations through a static
     * CardDeckHelper setting, not a per-card flag. Both pagers are dereferenced, so this needs
     * onCreateView to have run.
     */
    void setScrollLocked(boolean locked) {
        CardDeckHelper.setAnimationsEnabled(!locked);
        photosPager.setEnableScroll(!locked);
        photosGrid.setEnableScroll(!locked);
    }

    /**
     * Collapses the details and unlocks scrolling. It passes true to collapse, where resetPhotos
     * passes false.
     */
    public void resetDetails() {
        if (details != null) {
            details.collapse(true);
            setScrollLocked(false);
        }
    }

    private void refreshDetailsProfile() {
        if (details != null) {
            details.showProfile(profile);
        }
    }

    /**
     * The tapped view is either a pager page holding iv_user_photo or a grid item holding
     * iv_card_grid_item. Only the grid image gets a transition name here, built from the profile
     * id and position; the pager image keeps whatever name it already has.
     */
    void openGallery(View view, int position) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_user_photo);
        if (imageView == null) {
            imageView = (ImageView) view.findViewById(R.id.iv_card_grid_item);
            VelrevioUtils.setViewTransitionName(imageView, CardDeckHelper.getTransitionName(profile.getProfileId(), position));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile", profile);
        bundle.putInt("position", position);
        Intent intent = new Intent(getActivity(), GalleryImageActivity.class);
        intent.putExtra("bundle", bundle);
        // Deck animations stay off while the gallery is open. On the older path onActivityResult
        // turns them back on, and onDestroy always does.
        CardDeckHelper.setAnimationsEnabled(false);
        // Each start method repeats this version check, so only the matching one acts even if
        // called directly.
        if (VelrevioUtils.isLollipopMr1OrLater()) {
            startSharedElementGallery(intent, imageView);
        } else {
            startGallery(intent);
        }
        Analytics.trackEvent(AnalyticsEvent.PROFILE_GALLERY);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startSharedElementGallery(Intent intent, ImageView imageView) {
        if (VelrevioUtils.isLollipopMr1OrLater()) {
            BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
            if (activity != null) {
                activity.setReenterListener(new ReenterCallback(this));
            }
            inGallery = false;
            pendingTransition = details.setLikeButtonVisibility(View.GONE);
            // getTransitionName needs API 21, which the version check guarantees. The same name
            // ties this image to the gallery's shared element.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, imageView.getTransitionName());
            ActivityCompat.startActivityForResult(getActivity(), intent, 1, options.toBundle());
        }
    }

    /**
     * Older devices get a plain fade between activities instead. When the fragment is detached,
     * getActivity is null and nothing launches, so inGallery stays true.
     */
    private void startGallery(Intent intent) {
        if (!VelrevioUtils.isLollipopMr1OrLater()) {
            Activity activity = getActivity();
            if (activity != null) {
                inGallery = false;
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    private void setupPhotosContainer(View rootView) {
        // Photos container
        photosContainer = (RelativeLayout) rootView.findViewById(R.id.rl_card_photos_container);
        // Fixed height if one was given, otherwise the card top, so the photos fill the area above
        // the card's content. requestLayout applies the changed LayoutParams.
        if (fixedPhotoHeight == -1) {
            photosContainer.getLayoutParams().height = CardDimensions.getInstance().getCardTop(getContext());
        } else {
            photosContainer.getLayoutParams().height = fixedPhotoHeight;
        }
        photosContainer.requestLayout();
        // Photos type
        photosTypeButton = (ImageView) rootView.findViewById(R.id.card_photos_change_type);
        // The listener is bound to this fragment; tapping it is what leads to togglePhotosType.
        photosTypeButton.setOnClickListener(new PhotosTypeClickListener(this));
        // Page indicator
        pageIndicator = (PagerIndicatorView) rootView.findViewById(R.id.photos_page_indicator);
        // Photos pager
        setupPagerPhotos(rootView);
        // Photos grid
        setupGridPhotos(rootView);
    }

    /**
     * Both photo views get their adapters at setup even though only one is visible;
     * updatePhotosView decides which one shows and empties the other.
     */
    private void setupGridPhotos(View rootView) {
        photosGrid = (CustomViewPager) rootView.findViewById(R.id.card_photos_grid);
        gridAdapter = new GridPagerAdapter(getChildFragmentManager(), profile, photosGrid, photoListener);
        photosGrid.setPendingAdapter(gridAdapter);
    }

    private void setupPagerPhotos(View rootView) {
        photosPager = (CustomViewPager) rootView.findViewById(R.id.card_photos_pager);
        // The pager adapter gets the profile id and photo list separately, while the grid adapter
        // takes the whole profile.
        pagerAdapter = new MediaPagerAdapter(getChildFragmentManager(), profile.getProfileId(), profile.getPhotos(), photoListener);
        photosPager.setPendingAdapter(pagerAdapter);
    }

    public final Profile getProfile() {
        return profile;
    }

    /**
     * Reads the panel's expanded field directly, and is false before the view exists or after
     * onDestroy.
     */
    public boolean isDetailsExpanded() {
        return details != null && details.expanded;
    }

    private void resolvePhotosType() {
        // A null profile counts as another user's card, so it also follows the user's style. For
        // the current user's own profile the mode from the bundle is kept.
        if (profile == null || !SessionManager.getInstance().isCurrentUser(profile.getProfileId())) {
            switch (SessionManager.getInstance().getUser().getVisualizationStyle()) {
                case GRID:
                    photosType = CardStackMode.GRID;
                    break;
                default:
                    photosType = CardStackMode.PAGER;
                    break;
            }
        }
    }

    /**
     * Flips the mode, redraws and saves. From PAGER it sets GRID, fades the pager out and the grid
     * in, then saveState stores GRID under card_photos_type.
     */
    final void togglePhotosType() {
        if (photosType == CardStackMode.GRID) {
            photosType = CardStackMode.PAGER;
        } else {
            photosType = CardStackMode.GRID;
        }
        refreshPhotosLayout();
        saveState();
    }

    /**
     * Shows one photo view, empties the other and carries the position across. Pager item p
     * becomes grid page gridAdapter.pageIndexOf(profile, p); grid selection s becomes pager item s
     * only if the pager has more than s items.
     */
    private void updatePhotosView() {
        if (photosType == CardStackMode.GRID) {   // Grid view
            gridAdapter.updateProfile(profile);
            if (photosPager != null) {
                int pagerCurrentPosition = photosPager.getCurrentItem();
                if (pagerCurrentPosition != -1) {
                    int newIndex = gridAdapter.pageIndexOf(profile, pagerCurrentPosition);
                    // Guards against a page index that is missing (-1) or beyond the grid's page
                    // count; in that case the grid keeps its current page.
                    if (newIndex != -1 && gridAdapter.getCount() > newIndex) {
                        photosGrid.setCurrentItem(newIndex);
                        gridAdapter.notifyDataSetChanged();
                    }
                }
                // Hide pager
                photosPager.setVisibility(View.GONE);

            }
            // In grid mode both the mode button and the pager indicator are hidden.
            photosGrid.setVisibility(View.VISIBLE);
            photosTypeButton.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            int pages = gridAdapter != null ? gridAdapter.getCount() : 0;
            // Indicator set up with the grid's page count and no extra indicator. pages falls back
            // to 0 without an adapter.
            pageIndicator.setup(photosGrid, pages, false);
            // Pager media and child views are dropped so only the grid holds pages; switching back
            // refills the pager with setMedia in the other branch.
            pagerAdapter.clearMedia();
            photosPager.removeAllViewsInLayout();
        } else {    // Pager view
            // Returns before the indicator layout at the end, so with no profile the indicators
            // keep their old position.
            if (profile == null)
                return;
            if (pagerAdapter != null) {
                pagerAdapter.setMedia(profile.getPhotos());
                if (gridAdapter != null) {
                    int gridCurrentPosition = gridAdapter.getSelectedPosition();
                    // Copies the grid's selected photo only when the pager has that many items.
                    // For example, selection 4 with 3 photos leaves the pager where it was.
                    if (gridCurrentPosition != -1 && pagerAdapter.getCount() > gridCurrentPosition) {
                        if (photosPager != null) {
                            photosPager.setCurrentItem(gridCurrentPosition);
                        }
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
            if (photosGrid != null) {
                photosGrid.setVisibility(View.GONE);
            }
            if (photosPager != null) {
                photosPager.setVisibility(View.VISIBLE);
                if (pageIndicator != null) {
                    pageIndicator.setup(photosPager, profile.getNumPhotos(), profile.hasInstagramMedias());
                    // The indicator is shown only when indicators were requested or the back
                    // button is visible. Otherwise its current visibility is left untouched rather
                    // than set to GONE.
                    if (hasPhotoIndicators || backButton.getVisibility() == View.VISIBLE) {
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (photosTypeButton != null && (hasPhotoIndicators || backButton.getVisibility() == View.VISIBLE)) {
                photosTypeButton.setVisibility(View.VISIBLE);
            }
            if (gridAdapter != null) {
                // Grid pages and views are released in pager mode, mirroring what the grid branch
                // does to the pager.
                gridAdapter.clearPages();
            }
            // Delete all the views and free up some memory
            if (photosGrid != null) {
                photosGrid.removeAllViewsInLayout();
            }
        }
        // The configuration tab uses the grid layout of indicators, which measures from the fixed
        // photo height when one is set; other tabs position them from the card top.
        if (UiUtils.isConfigurationTab()) {
            layoutGridIndicators();
        } else {
            layoutIndicators();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void animateLayoutChange() {
        TransitionSet set = new TransitionSet();
        Transition fadeOutTransition = new Fade();
        fadeOutTransition.addTarget(photosPager);
        fadeOutTransition.addTarget(photosGrid);
        fadeOutTransition.addTarget(pageIndicator);
        set.addTransition(fadeOutTransition);
        set.addListener(new TransitionEndListener(this));
        set.setDuration(transitionDuration);
        TransitionManager.beginDelayedTransition(photosContainer, set);
        updatePhotosView();
    }

    /**
     * Reuses onSaveInstanceState on the fragment's own bundle, and does nothing when stateBundle
     * is null.
     */
    private void saveState() {
        if (stateBundle != null) {
            onSaveInstanceState(stateBundle);
        }
    }

    /**
     * In GRID mode the adapter maps the photo index using the profile. In PAGER mode the index is
     * applied only when it is below the adapter count, so index 5 with 4 photos is ignored.
     */
    void selectPhoto(int index) {
        if (photosType != null) {
            switch (photosType) {
                case GRID:
                    if (this.gridAdapter != null && this.profile != null) {
                        gridAdapter.selectPosition(this.profile, index);
                    }
                    break;
                case PAGER:
                    if (pagerAdapter != null && photosPager != null && pagerAdapter.getCount() > index) {
                        photosPager.setCurrentItem(index);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Both y positions start at the card top, the bottom of the photo area. In GRID mode the
     * indicator is hidden by alpha only, so it can fade back when the mode switches.
     */
    private void layoutIndicators() {
        if (photosType != null && pageIndicator != null && photosTypeButton != null) {
            float pageIndicatorY = CardDimensions.getInstance().getCardTop(getContext());
            float photosTypeButtonY = CardDimensions.getInstance().getCardTop(getContext());
            switch (photosType) {
                case GRID:
                    pageIndicator.setAlpha(0);
                    break;
                case PAGER:
                    pageIndicator.setIndicatorDrawables(R.drawable.circle_view_pager_white, R.drawable.circle_view_pager_blue);
                    if (indicatorHeight == 0) {
                        Drawable drawable = VelrevioUtils.getDrawable(getContext(), R.drawable.ic_circle_border_white);
                        if (drawable != null) {
                            indicatorHeight = drawable.getIntrinsicHeight();
                        }
                    }
                    // Lifts the indicator by its bottom margin plus the cached height. With card
                    // top 600, margin 16 and height 12, the indicator y is 572, and the button
                    // goes a further fixed distance above that, which depends on whether an extra
                    // indicator is shown.
                    pageIndicatorY -= (getResources().getDimension(R.dimen.card_indicator_margin_bottom) + indicatorHeight);
                    photosTypeButtonY = pageIndicator.hasExtraIndicator() ?
                            pageIndicatorY - getResources().getDimension(R.dimen.basic_information_photosType_position_with_extra_indicator) :
                            pageIndicatorY - getResources().getDimension(R.dimen.basic_information_photosType_position_no_extra_indicator);
                    pageIndicator.setAlpha(1);
            }

            pageIndicator.setY(pageIndicatorY);
            if (photosTypeButton.getVisibility() == View.VISIBLE) {
                // Centres the indicator and button as one group. With screen width 1080, indicator
                // 200 and button 60, offset = 540 − 100 − 30 = 410, so the indicator sits at x 410
                // and the button at 610 plus the padding.
                float offset = ViewUtils.getScreenWidth() / 2 - (ViewUtils.measureWidth(pageIndicator)) / 2 - (ViewUtils.measureWidth(photosTypeButton)) / 2;
                float buttonX = ViewUtils.measureWidth(pageIndicator) + offset + ViewUtils.getDimen(getContext(), R.dimen.basic_collapsed_grid_selector_padding_left);
                pageIndicator.setX(offset);
                photosTypeButton.setX(buttonX);
            } else {
                // Without a visible button, only the indicator is centred.
                float offset = ViewUtils.getScreenWidth() / 2 - (ViewUtils.measureWidth(pageIndicator)) / 2;
                pageIndicator.setX(offset);
            }
            // Set even when the button is hidden, so it is already in place when shown.
            photosTypeButton.setY(photosTypeButtonY);
        }
    }

    /**
     * Unlike layoutIndicators, this never checks for null views and always centres the indicator
     * and button as a group, whether or not the button is visible.
     */
    public void layoutGridIndicators() {
        if (indicatorHeight == 0) {
            Drawable drawable = VelrevioUtils.getDrawable(getContext(), R.drawable.ic_grid);
            if (drawable != null) {
                indicatorHeight = drawable.getIntrinsicHeight();
            }
        }
        // With a fixed height the base is getPhotoContainerHeight(), which in dating mode is that
        // fixed height and otherwise the screen height minus getCardHeight(); without one it is
        // the card top.
        float pageIndicatorY = (fixedPhotoHeight != -1 ? getPhotoContainerHeight() : CardDimensions.getInstance().getCardTop(getContext()));
        // Uses the settings margin; with base 800, margin 24 and height 20, the indicator y is
        // 756.
        pageIndicatorY -= (getResources().getDimension(R.dimen.card_settings_indicator_margin_bottom) + indicatorHeight);
        float photosTypeButtonY = pageIndicator.hasExtraIndicator() ?
                pageIndicatorY - getResources().getDimension(R.dimen.basic_information_photosType_position_with_extra_indicator) :
                pageIndicatorY - getResources().getDimension(R.dimen.basic_information_photosType_position_no_extra_indicator);
        pageIndicator.setY(pageIndicatorY);
        photosTypeButton.setY(photosTypeButtonY);
        float offset = ViewUtils.getScreenWidth() / 2 - (ViewUtils.measureWidth(pageIndicator)) / 2 - (ViewUtils.measureWidth(photosTypeButton)) / 2;
        float buttonX = ViewUtils.measureWidth(pageIndicator) + offset + ViewUtils.getDimen(getContext(), R.dimen.basic_collapsed_grid_selector_padding_left);
        pageIndicator.setX(offset);
        photosTypeButton.setX(buttonX);
    }

    /**
     * Only consulted by layoutGridIndicators when a fixed height is set.
     */
    private int getPhotoContainerHeight() {
        // In dating mode the fixed height applies; otherwise it is whatever the screen
        // leaves above the card.
        return UiUtils.isDatingModeEnabled() ? fixedPhotoHeight : ViewUtils.getScreenHeight() - getCardHeight();
    }

    /**
     * The fade needs android.transition, so older versions switch views without animation.
     */
    private void refreshPhotosLayout() {
        if (VelrevioUtils.isKitKatOrLater()) {
            animateLayoutChange();
        } else {
            updatePhotosView();
        }
    }

    public void hideIndicators() {
        if (pageIndicator != null) {
            pageIndicator.setVisibility(View.GONE);
        }
        if (photosTypeButton != null) {
            photosTypeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both unconditionally, regardless of hasPhotoIndicators or the current photo mode.
     */
    public void showIndicators() {
        if (pageIndicator != null) {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        if (photosTypeButton != null) {
            photosTypeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the card to its first look: PAGER mode, the first photo, the photo height for the
     * current mode and collapsed details. Going through togglePhotosType also saves PAGER into
     * stateBundle.
     */
    public void resetPhotos() {
        if (photosType == CardStackMode.GRID) {
            togglePhotosType();
        }
        selectPhoto(0);
        updatePhotosHeight();
        if (details != null) {
            details.collapse(false);
            setScrollLocked(false);
            details.showProfile(profile);
        }
    }

    /**
     * Same as the four-argument version with a null back listener.
     */
    public static CardStackFragment newInstance(Profile profile, boolean hasBackButton, SwipeCallback callback) {
        return newInstance(profile, hasBackButton, callback, null);
    }

    /**
     * The fixed height and the indicator flag are left out, so onCreate falls back to -1 and true.
     */
    public static CardStackFragment newInstance(Profile profile, boolean hasBackButton, SwipeCallback callback, View.OnClickListener backClickListener) {
        CardStackFragment fragment = new CardStackFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile", profile);
        bundle.putBoolean("has_back_button", hasBackButton);
        fragment.setCallback(callback);
        fragment.setBackClickListener(backClickListener);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The only factory that sets a fixed photo height; pass -1 to keep the card-top default.
     */
    public static CardStackFragment newInstance(Profile profile, boolean hasBackButton, boolean hasPhotoIndicators, int photoHeight, SwipeCallback callback, View.OnClickListener backClickListener) {
        CardStackFragment fragment = new CardStackFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile", profile);
        bundle.putBoolean("has_back_button", hasBackButton);
        bundle.putInt("fixed_photo_container_height", photoHeight);
        bundle.putBoolean("has_photo_indicators", hasPhotoIndicators);
        fragment.setCallback(callback);
        fragment.setBackClickListener(backClickListener);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (VelrevioUtils.isLollipopMr1OrLater()) {
                if (details != null && pendingTransition != -1) {
                    details.setLikeButtonVisibility(pendingTransition);
                    pendingTransition = -1;
                }
            } else {
                if (data != null && profile != null && profile.getProfileId().equals(data.getStringExtra("profile_id"))) {
                    CardDeckHelper.setAnimationsEnabled(true);
                    int newPage = data.getIntExtra("position", -1);
                    int previousPage = data.getIntExtra("original_position", -1);
                    // -1 means the extra was missing, and an unchanged page needs no update.
                    if ((newPage != -1 && previousPage != newPage)) {
                        selectPhoto(newPage);
                    }
                }
            }
        }
        // Acts only on RESULT_OK, and only when the returned profile_id equals this profile's
        // Instagram id; both are checked for null before equals.
        if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            if (data != null && profile != null && data.getStringExtra("profile_id") != null && profile.getInstagramId() != null
                    && profile.getInstagramId().equals(data.getStringExtra("profile_id"))) {
                ApiManager.setUser2(new String[]{});
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        heightAnimator.cancel();
        if (handler != null) {
            handler.removeCallbacks(winkRunnable);
        }
    }

    @Override
    public void onDestroy() {
        pendingTransition = -1;
        if (gridAdapter != null) {
            gridAdapter.clearPagesWithoutNotify();
        }
        gridAdapter = null;
        if (pagerAdapter != null) {
            pagerAdapter.clearMediaQuietly();
        }
        pagerAdapter = null;
        if (blurBackground != null) {
            blurBackground.setImageDrawable(null);
        }
        blurBackground = null;
        if (photosPager != null) {
            photosPager.removeAllViewsInLayout();
        }
        photosPager = null;
        if (photosGrid != null) {
            photosGrid.removeAllViewsInLayout();
        }
        photosGrid = null;
        if (photosContainer != null) {
            photosContainer.removeAllViewsInLayout();
        }
        photosContainer = null;
        photosTypeButton = null;
        profile = null;
        backButton = null;
        if (details != null) {
            details.releaseViews();
        }
        details = null;
        cardView = null;
        super.onDestroy();
        System.gc();
        CardDeckHelper.setAnimationsEnabled(true);
        unregisterBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (inGallery) {
            if (details != null) {
                details.cancelAnimation();
            }
            System.gc();
        }
    }

    // Dynamically set card height
    private void updateContainerHeight() {
        if (UiUtils.getCurrentTab().equals("DISCOVERY")) {
            setDiscoveryHeight();
        } else {
            setDefaultHeight();
        }
    }

    private void setDiscoveryHeight() {
        cardView.getLayoutParams().height = CardDimensions.getInstance().getScaledCardHeight(getContext());
    }

    private void setDefaultHeight() {
        cardView.getLayoutParams().height = CardDimensions.getInstance().getCardHeight(getContext());
    }

    /**
     * Margins are set by hand only below Lollipop. The outer if has no braces, so the whole if /
     * else-if chain belongs to it, and only a FrameLayout parent gets a bottom margin.
     */
    private void applyCardMargins() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            if ((UiUtils.isDiscoveryTab())) {
                ((RelativeLayout.LayoutParams) cardView.getLayoutParams()).setMargins((int) getResources().getDimension(R.dimen.cardview_left_margin),
                        (int) getResources().getDimension(R.dimen.cardview_top_margin),
                        (int) getResources().getDimension(R.dimen.cardview_right_margin),
                        0);
            } else if (cardView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) cardView.getLayoutParams()).setMargins((int) getResources().getDimension(R.dimen.cardview_left_margin),
                        (int) getResources().getDimension(R.dimen.cardview_top_margin),
                        (int) getResources().getDimension(R.dimen.cardview_right_margin),
                        (int) getResources().getDimension(R.dimen.cardview_bottom_margin));
            } else if (cardView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) cardView.getLayoutParams()).setMargins((int) getResources().getDimension(R.dimen.cardview_left_margin),
                        (int) getResources().getDimension(R.dimen.cardview_top_margin),
                        (int) getResources().getDimension(R.dimen.cardview_right_margin),
                        0);
            }
    }

    /*************************************************
     **           INCOGNITO ANIMATIONS              **
     ************************************************/
    @Subscribe
    public void onShowIncognitoLayout(EnabledState event) {
        // When enabled, the details grow. When disabled, a grid is first switched back to pager,
        // then the photos grow to the available height while the details shrink to 0.
        if (event.isEnabled()) {
            animateExpand();
        } else {
            if (this.photosType == CardStackMode.GRID) {
                this.togglePhotosType();
            }
            animateCollapse();
        }
    }

    /**
     * Both height animations are added to the same builder and started together. CollapseListener
     * is bound to this fragment.
     */
    private void animateCollapse() {
        if (heightAnimator != null) {
            heightAnimator.addAnimation(AnimationType.HEIGHT, photosContainer, CardDimensions.getInstance().getAvailableHeight(getContext()));
            heightAnimator.addAnimation(AnimationType.HEIGHT, details, 0);
            heightAnimator.addListener(new CollapseListener(this));
            heightAnimator.start();
        }
    }

    private void animateExpand() {
        if (heightAnimator != null) {
            // The details grow to the card height, less the info height outside dating mode. The
            // compound assignment truncates the float dimension: 1200 − 150.5 stores 1049.
            int newDetailsHeight = getCardHeight();
            if (!UiUtils.isDatingModeEnabled()) {
                newDetailsHeight -= getResources().getDimension(R.dimen.card_details_velo_info_height);
            }
            heightAnimator.addAnimation(AnimationType.HEIGHT, details, newDetailsHeight);
            heightAnimator.addListener(new ExpandListener(this));
            heightAnimator.start();
        }
    }

    /**
     * Screen height minus card top minus tab bar; below Lollipop the status bar height is added
     * back. With screen 1920, top 900 and tab bar 150 this gives 870, or 930 with a 60 status bar
     * on older versions.
     */
    private int getCardHeight() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                ViewUtils.getScreenHeight() - CardDimensions.getInstance().getCardTop(getContext()) - CardDimensions.getInstance().getTabBarHeight(getContext()) + VelrevioUtils.getStatusBarHeight(getContext()) :
                ViewUtils.getScreenHeight() - CardDimensions.getInstance().getCardTop(getContext()) - CardDimensions.getInstance().getTabBarHeight(getContext());

    }

    /**
     * Dating mode uses the fixed height, or the card top when none is set; otherwise the photos
     * take the whole available height.
     */
    private void updatePhotosHeight() {
        if (photosContainer != null) {
            if (UiUtils.isDatingModeEnabled()) {
                photosContainer.getLayoutParams().height = fixedPhotoHeight == -1 ? CardDimensions.getInstance().getCardTop(getContext()) : fixedPhotoHeight;
            } else {
                photosContainer.getLayoutParams().height = CardDimensions.getInstance().getAvailableHeight(getContext());
            }
            photosContainer.requestLayout();
        }
    }

    @Subscribe
    public void onApiError(ErrorResponse event) {
        // Only failed date-request rates for this card's profile show the alert; filtering by
        // profile id keeps it to the matching card.
        if (event.getRequestType() == RequestType.RATE_PROFILE || event.getRequestType() == RequestType.SEND_DATE_REQUEST) {
            HashMap<String, Object> extras = event.getExtras();
            if (extras != null) {
                RateType rate = extras.containsKey("rate") ? (RateType) extras.get("rate") : null;
                String name = extras.containsKey("profile_id") ? (String) extras.get("profile_id") : null;
                if (rate != null && rate == RateType.DATE_REQUEST) {
                    if (name != null && name.equals(profile.getProfileId())) {
                        event.showAlert(getActivity());
                    }
                }
            }
        }
    }

    @Subscribe
    public void onProfileRateEvent(NamePair entry) {
        if (profile != null && profile.getProfileId() != null) {
            if (profile.getProfileId().equals(entry.getFirst())) {
                profile.setPreviousRate(entry.getSecond());
                if (details != null) {
                    details.updateActionButtons(profile);
                }
            }
        }
    }

    @Subscribe
    public void onProfileActionEvent(ChatRequestEvent event) {
        if (profile != null && profile.getProfileId() != null) {
            if (profile.getProfileId().equals(event.getName())) {
                if (event.isShare()) {
                    if (isDetailsExpanded()) {
                        resetDetails();
                    }
                    ModalActivity.start(getActivity(), ProfileAction.SHARE_PROFILE, profile);
                } else if (event.isDateRequest()) {
                    User user = SessionManager.getInstance().getUser();
                    if (user != null) {
                        if (user.canSendWink()) {
                            if (isDetailsExpanded()) {
                                resetDetails();
                            }
                            ModalActivity.start(getActivity(), ProfileAction.SEND_WINK, profile);
                        } else if (user.isSendWinkEnabled()) {
                            Dialogs.showRewardDialog(getActivity(),
                                    getString(R.string.date_request_not_remaining_title),
                                    getString(R.string.date_request_not_remaining_description),
                                    null,
                                    user.getWinkInfo().getWait(),
                                    user.getWinkInfo().getRewardActions(),
                                    User.RewardType.DATE_REQUEST);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onLinkWithInstagramRequest(ValuePayload event) {
        if ((event.getValue().equals(getProfile().getInstagramId()))) {
            InstagramUtils.openInstagramLink(getActivity(), event.getValue());
        }
    }

    @Subscribe
    public void DisableOnPhotoClicked(ToggleState event) {
        if (event.isToggled()) {
            this.photoClicked = true;
        } else {
            this.photoClicked = false;
        }
    }

    @Subscribe
    public void ModalActivityClosed(ClearedPayload event) {
        User user = SessionManager.getInstance().getUser();
        if (user != null && user.canSendWink() && details != null) {
            this.details.setDateRequestSelected();
        }
    }

    @Subscribe
    public void UpdateShareProfileRequest(NoopPayload event) {
        if (details != null) {
            details.setShareProfileSelected();
        }
    }

    @Subscribe
    public void onLockDateRequest(IdlePayload event) {
        if (details != null) {
            details.disableDateRequest();
            scheduleWink(null);
        }
    }

    @Subscribe
    public void onUnLockDateRequest(ResetPayload event) {
        User user = SessionManager.getInstance().getUser();
        if (user != null && user.canSendWink() && details != null) {
            details.setDateRequestSelected();
        }
    }
}
