/*
 * A card-details panel for one dating profile that sits in a collapsed strip and animates to a
 * taller expanded height to show description, hobbies, mutual friends, education and action
 * buttons. bindProfile must run first: it looks up the child views, which must exist in the parent
 * before showProfile fills them. showProfile then resets expandedHeight to 0, so the next
 * onMeasure recomputes both heights and the button margins from the measured text. Taps and clicks
 * call toggleExpanded, which flips expanded, holds toggleEnabled as a lock and runs
 * animateExpansion. Animation start calls prepareExpansion, and animation end calls
 * restorePagingVisibility and releases the lock.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsEvent;
import com.velrevio.velrevio.engines.AnimationBuilder;
import com.velrevio.velrevio.engines.AnimationType;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatRequestEvent;
import com.velrevio.velrevio.events.payloads.RequestKind;
import com.velrevio.velrevio.events.payloads.ValuePayload;
import com.velrevio.velrevio.models.MutualFriend;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.tags.TagsGroup;
import com.velrevio.velrevio.ui.InstagramUtils;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.UiUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.views.PagerIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "NullableProblems"})
public class CardFragmentDetails extends LinearLayout {
    // Constants.
    private final float hiddenAlpha = 0f;
    // Target opacities for the black overlay and the toggleable details: opaque (1) when expanded,
    // transparent (0) when collapsed.
    private final float shownAlpha = 1f;
    private final float unitScale = 1f;
    private final float zeroScale = 0f;

    // Toggling views.
    @SuppressWarnings("unused")
    private ScrollView scrollView;
    private ViewGroup innerContainer;
    private ViewGroup invisibleModeContainer;
    private ImageView likeButton;
    private ImageView passButton;
    private ViewGroup mutualFriendsWrapper;
    private ViewGroup mutualFriendsContainer;
    private ViewGroup voteReportContainer;
    // Holds the sections seen only when expanded. Its measured height counts toward
    // expandedHeight, and hideVerticalLines scans its children.
    ViewGroup toggleableDetails;
    private ViewGroup basicDetailsLayout;
    private ViewGroup basicDetailsContainer;
    private ViewGroup sendDateRequestContainer;
    private ViewGroup changeModeContainer;
    private ViewGroup expandedDetailsContainer;
    private ViewGroup actionButtonContainer;
    private ViewGroup educationExpandedContainer;
    private ViewGroup noContentContainer;
    private ViewGroup distanceContainer;
    private ViewGroup hobbiesContainer;
    private ViewGroup instagramContainer;
    private ViewGroup shareProfileContainer;

    // Keep references about all basic details
    private CustomTextView nameText;
    private CustomTextView jobTitleText;
    private CustomTextView distanceText;
    private CustomTextView educationText;
    private ImageView moreInfoIcon;

    // Keep references about hobbies and friends
    private CustomTextView mutualFriendsTitle;
    private CustomTextView educationExpandedText;
    private ViewGroup descriptionContainer;
    private CustomTextView descriptionText;
    private TagsGroup hobbiesGroup;

    // Report container
    private CustomTextView reportButton;
    private View blackLayout;
    private PagerIndicatorView photosPageIndicator;
    private ImageView photosChangeTypeIcon;

    // Settings
    private AnimationBuilder animationController;
    // Visibilities of the photo type icon and page indicator, saved before expanding and put back
    // by restorePagingVisibility once collapsed.
    private int savedPhotosVisibility = View.VISIBLE;
    private int savedIndicatorVisibility = View.VISIBLE;
    // Works as a lock: toggleExpanded clears it and the animation end listener sets it back, so
    // taps during an animation are ignored. updateVisibility also sets it false to disable
    // toggling on the user's own profile outside dating mode.
    boolean toggleEnabled = true;
    // Already holds the new state while an animation runs, because toggleExpanded flips it before
    // animating.
    public boolean expanded = false;
    // Finger position from the last ACTION_DOWN, compared with the ACTION_UP position to tell a
    // tap from a drag.
    private float touchDownX = 0;
    private float touchDownY = 0;
    // An expandedHeight of 0 means "not yet computed"; onMeasure only recalculates both heights
    // and the button layout while it is 0.
    private int collapsedHeight, expandedHeight;

    // Reset to true by showProfile; when false, collapsing hides the distance text in
    // prepareExpansion.
    private boolean distanceVisible = true;

    // The visibilities of different elements
    private int moreInfoVisibility = View.VISIBLE;
    // Decides where education goes: beside a visible job title it moves to the expanded area,
    // otherwise it stays in the basic area.
    private int jobTitleVisibility;
    private int educationVisibility = View.GONE;
    private int expandedEducationVisibility = View.GONE;

    // Action buttons
    private View shareProfileIncognito;
    CustomTextView shareProfileText;
    private ImageView shareProfileIcon;
    CustomTextView sendDateRequestText;
    ImageView sendDateRequestIcon;
    private boolean allowExpand = true;

    // Told the new expanded value on every accepted toggle.
    private EmptyStateListener expansionListener;
    // Receives like, pass and date request actions; each caller checks it for null first.
    SwipeCallback cardActionListener;

    @SuppressWarnings("unused")
    public CardFragmentDetails(Context context) {
        super(context);
    }
    

    // Inflation constructor; child views are looked up later in bindViews, not here.
    @SuppressWarnings("unused")
    public CardFragmentDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Queues the height, rotation and fade animations on the shared AnimationBuilder and starts
    // them together. The targets come from the already flipped expanded flag. The controller must
    // exist, so this runs only between bindProfile and releaseViews.
    private void animateExpansion() {
        // Calculate the height.
        int desiredHeight = expanded ? expandedHeight : collapsedHeight;

        // Determine desired opacity.
        float desiredOpacity = expanded ? shownAlpha : hiddenAlpha;

        // Animate the height.
        animationController.addAnimation(AnimationType.HEIGHT, this, desiredHeight);

        // The arrow only rotates when showProfile left the icon visible, which happens only if
        // there is content to expand toward.
        if (moreInfoVisibility == VISIBLE) {
            // The expanding branch passes both the expanded and the collapsed rotation dimensions,
            // the collapsing branch only the expanded one; both are read as floats from dimension
            // resources.
            if (this.expanded) {
                animationController.addAnimation(AnimationType.ROTATE, moreInfoIcon,
                        UiUtils.getResourceFloat(getContext(), R.dimen.expanded_ic_card_more_info_rotation_grade_to),
                        UiUtils.getResourceFloat(getContext(), R.dimen.collapsed_ic_card_more_info_rotation_grade_to));
            } else {
                animationController.addAnimation(AnimationType.ROTATE, moreInfoIcon,
                        UiUtils.getResourceFloat(getContext(), R.dimen.expanded_ic_card_more_info_rotation_grade_to));
            }
        }

        // Add alpha animation.
        animationController.addAnimation(AnimationType.ALPHA, blackLayout, desiredOpacity);
        // Overlay and details fade together, for example to 1 when expanding and to 0 when
        // collapsing.
        animationController.addAnimation(AnimationType.ALPHA, toggleableDetails, desiredOpacity);

        // Add a listener to unset the lock after the animator completes.
        animationController.addListener(new AnimatorListenerAdapter() {
            // Runs for both directions: prepareExpansion makes the overlay and details VISIBLE so
            // that the fade can be seen.
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);

                // Prepare for expansion.
                prepareExpansion();
            }

            // Without setting toggleEnabled back here, every later tap would be ignored for good.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Restore paging state.
                restorePagingVisibility();

                // Ask GC to collect immediately.
                System.gc();

                // Release toggle.
                toggleEnabled = true;
            }
        });

        // Start the animation.
        animationController.start();
    }

    /**
     * Collapse the details view.
     *
     * @param animate true if we should animate.
     */
    @SuppressWarnings("SameParameterValue")
    public void collapse(boolean animate) {
        // Save and set toggle.
        expanded = false;

        // Resetting the saved paging state to VISIBLE here, then applying it after the alpha
        // reset, forces the indicator and type icon visible after an immediate collapse, since
        // expanded is already false.
        if (animate) {
            setInitialPagingVisibility(true);
        }

        // Set layout height.
        setLayoutHeight(collapsedHeight);

        // Jumps straight to the collapsed look with no animation: arrow opaque, overlay and extra
        // details transparent.
        moreInfoIcon.setAlpha(1);
        blackLayout.setAlpha(hiddenAlpha);
        toggleableDetails.setAlpha(hiddenAlpha);

        if (animate) {
            restorePagingVisibility();
        }

        requestLayout();
    }

    // Writes into the existing layout params, so the view must already have params from its parent
    // before this is called.
    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();

        params.height = height;

        requestLayout();
    }


    // Looks up each child once; the null guards make repeat binds reuse the same references and
    // keep each listener from being attached twice.
    private void bindViews(final Profile data) {
        // 1. Containers.
        if (scrollView == null) {
            // While collapsed the touch listener returns true, so the scroll view consumes the
            // gesture and can't scroll. Once expanded it returns false and normal scrolling works.
            // Taps toggle in either state through handleTouch.
            scrollView = findViewById(R.id.sv_card_details);
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    handleTouch(motionEvent);

                    return !expanded;
                }
            });
        }

        if (innerContainer == null) {
            innerContainer = findViewById(R.id.vg_card_details_container_inner);
        }

        if (invisibleModeContainer == null) {
            invisibleModeContainer = findViewById(R.id.vg_card_invisible_mode);
        }

        if (basicDetailsContainer == null) {
            basicDetailsContainer = findViewById(R.id.vg_card_basic_details);
            // Tapping the basic details strip toggles between collapsed and expanded.
            basicDetailsContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        toggleExpanded();
                }
            });
        }

        if (toggleableDetails == null) {
            // Same touch rule as the scroll view: consumed while collapsed, passed on while
            // expanded.
            toggleableDetails = findViewById(R.id.vg_card_toggable_details);
            toggleableDetails.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    handleTouch(motionEvent);

                    return !expanded;
                }
            });
        }

        if (expandedDetailsContainer == null) {
            expandedDetailsContainer = findViewById(R.id.vg_card_details_details_expanded);
        }

        if (actionButtonContainer == null) {
            actionButtonContainer = findViewById(R.id.vg_action_button);
        }

        if (educationExpandedContainer == null) {
            educationExpandedContainer = findViewById(R.id.vg_card_education_expanded);
        }

        if (mutualFriendsWrapper == null) {
            mutualFriendsWrapper = findViewById(R.id.vg_card_mutual_friends_wrapper);
        }

        if (mutualFriendsContainer == null) {
            mutualFriendsContainer = findViewById(R.id.vg_card_mutual_friends);
            // Tapping the mutual friends row toggles too.
            mutualFriendsContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpanded();
                }
            });
        }

        if (voteReportContainer == null) {
            voteReportContainer = findViewById(R.id.vw_vote_and_report_container);
        }

        if (noContentContainer == null) {
            noContentContainer = findViewById(R.id.vg_card_no_content);
        }

        if (distanceContainer == null) {
            distanceContainer = findViewById(R.id.vg_card_distance);
        }

        if (instagramContainer == null) {
            instagramContainer = findViewById(R.id.vg_card_followme_instagram);
        }

        if (basicDetailsLayout == null) {
            basicDetailsLayout = findViewById(R.id.vg_rl_card_basic_details);
        }

        if (sendDateRequestContainer == null) {
            sendDateRequestContainer = findViewById(R.id.vg_send_date_request);
        }

        if (shareProfileContainer == null) {
            shareProfileContainer = findViewById(R.id.vg_share_profile_button);
        }

        if (changeModeContainer == null) {
            changeModeContainer = findViewById(R.id.vg_change_mode);
        }

        if (shareProfileIncognito == null) {
            shareProfileIncognito = findViewById(R.id.bt_share_profile_incognito);
        }

        // 2. Buttons.
        if (likeButton == null) {
            // Like and pass only forward to the swipe callback; with no callback the click does
            // nothing.
            likeButton = findViewById(R.id.bt_liker);
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                protected Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }

                @Override
                public void onClick(View v) {
                    if (cardActionListener != null) {
                        cardActionListener.onFlirtSwipe();
                    }
                }
            });
        }

        if (passButton == null) {
            passButton = findViewById(R.id.bt_passr);
            passButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardActionListener != null) {
                        cardActionListener.onPassSwipe();
                    }
                }
            });
        }

        if (reportButton == null) {
            reportButton = findViewById(R.id.bt_report);
        }

        // 3. Text views.
        if (nameText == null) {
            nameText = findViewById(R.id.tv_card_name);
        }

        if (jobTitleText == null) {
            jobTitleText = findViewById(R.id.tv_card_job_title);
        }

        if (distanceText == null) {
            distanceText = findViewById(R.id.tv_card_distance);
        }

        if (moreInfoIcon == null) {
            // Hidden until showProfile decides whether there is extra content worth expanding for.
            moreInfoIcon = findViewById(R.id.ic_card_more_info);
            moreInfoIcon.setVisibility(View.GONE);
        }

        if (descriptionText == null) {
            descriptionText = findViewById(R.id.tv_card_description);
        }

        if (hobbiesGroup == null) {
            hobbiesGroup = findViewById(R.id.tg_hobbies);
            // Tags wrap within the card content width instead of overflowing the card.
            hobbiesGroup.setMaxWidth(CardDimensions.getInstance().getCardContentWidth(getContext()));
        }

        if (mutualFriendsTitle == null) {
            mutualFriendsTitle = findViewById(R.id.tv_card_mutual_friends_section_title);
        }

        if (educationText == null) {
            educationText = findViewById(R.id.tv_card_education);
        }

        if (educationExpandedText == null) {
            educationExpandedText = findViewById(R.id.tv_card_education_expanded);
        }

        if (sendDateRequestIcon == null) {
            sendDateRequestIcon = findViewById(R.id.iv_card_action_send_date_request);
        }

        if (shareProfileIcon == null) {
            shareProfileIcon = findViewById(R.id.iv_card_action_share_profile);
        }

        if (sendDateRequestText == null) {
            sendDateRequestText = findViewById(R.id.tv_card_action_send_date_request);
        }

        if (shareProfileText == null) {
            shareProfileText = findViewById(R.id.tv_card_action_share_profile);
        }

        // 4. Vertical Views.
        if (descriptionContainer == null) {
            descriptionContainer = findViewById(R.id.vg_card_description);
        }

        if (hobbiesContainer == null) {
            hobbiesContainer = findViewById(R.id.vg_card_hobbies);
        }

        // 5. Views that live in the parent.
        View parentView = (View)getParent();
        // These three live outside this layout, so the view must already sit in a parent that has
        // these ids. The paging views are null-checked wherever they are used.
        blackLayout = parentView.findViewById(R.id.black_layout);
        photosPageIndicator = parentView.findViewById(R.id.photos_page_indicator);
        photosChangeTypeIcon = parentView.findViewById(R.id.card_photos_change_type);

        // Lets the details be measured while visible, which computeCardHeights needs, and then
        // hides them after the first layout pass.
        toggleableDetails.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs only once per registration.
                VelrevioUtils.removeLayoutListener(toggleableDetails, this);

                // Hide the toggleable details once they have been laid out.
                if (toggleableDetails != null) {
                    toggleableDetails.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Release view resources.
     */
    public void releaseViews() {
        // Release the animation controller.
        if (animationController != null) {
            // Dropped so that cancelAnimation turns into a no-op; bindProfile creates a fresh
            // controller.
            animationController.release();
            animationController = null;
        }

        // References are nulled and containers emptied. Some use removeAllViewsInLayout, which
        // skips a new layout request, and others use removeAllViews.
        photosChangeTypeIcon = null;

        if (photosPageIndicator != null) {
            photosPageIndicator.removeAllViewsInLayout();
            photosPageIndicator = null;
        }

        // Release toggled views.
        blackLayout = null;
        shareProfileIncognito = null;
        likeButton = null;
        passButton = null;
        reportButton = null;
        nameText = null;
        jobTitleText = null;
        distanceText = null;

        if (moreInfoIcon != null) {
            // Resource id 0 clears the arrow drawable before the reference is dropped.
            moreInfoIcon.setImageResource(0);
            moreInfoIcon = null;
        }

        descriptionText = null;
        if (hobbiesGroup != null) {
            // Tags are cleared on the group itself before the reference is dropped.
            hobbiesGroup.clearTags();
            hobbiesGroup = null;
        }

        mutualFriendsTitle = null;
        educationText = null;
        educationExpandedText = null;
        sendDateRequestIcon = null;
        shareProfileIcon = null;
        sendDateRequestText = null;
        shareProfileText = null;

        if (descriptionContainer != null) {
            descriptionContainer.removeAllViewsInLayout();
            descriptionContainer = null;
        }

        if (hobbiesContainer != null) {
            hobbiesContainer.removeAllViewsInLayout();
            hobbiesContainer = null;
        }

        if (mutualFriendsContainer != null) {
            mutualFriendsContainer.removeAllViewsInLayout();
            mutualFriendsContainer = null;
        }

        if (mutualFriendsWrapper != null) {
            mutualFriendsWrapper.removeAllViewsInLayout();
            mutualFriendsWrapper = null;
        }

        if (voteReportContainer != null) {
            voteReportContainer.removeAllViewsInLayout();
            voteReportContainer = null;
        }

        if (toggleableDetails != null) {
            toggleableDetails.removeAllViewsInLayout();
            toggleableDetails = null;
        }

        if (basicDetailsContainer != null) {
            basicDetailsContainer.removeAllViewsInLayout();
            basicDetailsContainer = null;
        }

        if (invisibleModeContainer != null) {
            invisibleModeContainer.removeAllViewsInLayout();
            invisibleModeContainer = null;
        }

        if (innerContainer != null) {
            innerContainer.removeAllViewsInLayout();
            innerContainer = null;
        }

        if (scrollView != null) {
            scrollView.removeAllViewsInLayout();
            scrollView = null;
        }

        if (expandedDetailsContainer != null) {
            expandedDetailsContainer.removeAllViews();
            expandedDetailsContainer = null;
        }

        if (actionButtonContainer != null) {
            actionButtonContainer.removeAllViews();
            actionButtonContainer = null;
        }

        if (educationExpandedContainer != null) {
            educationExpandedContainer.removeAllViews();
            educationExpandedContainer = null;
        }

        if (noContentContainer != null) {
            noContentContainer.removeAllViews();
            noContentContainer = null;
        }

        if (distanceContainer != null) {
            distanceContainer.removeAllViews();
            distanceContainer = null;
        }

        if (instagramContainer != null) {
            instagramContainer.removeAllViews();
            instagramContainer = null;
        }

        if (basicDetailsLayout != null) {
            basicDetailsLayout.removeAllViews();
            basicDetailsLayout = null;
        }

        if (sendDateRequestContainer != null) {
            sendDateRequestContainer.removeAllViews();
            sendDateRequestContainer = null;
        }

        if (shareProfileContainer != null) {
            shareProfileContainer.removeAllViews();
            shareProfileContainer = null;
        }

        if (changeModeContainer != null) {
            changeModeContainer.removeAllViewsInLayout();
            changeModeContainer = null;
        }

        // Release outer view.
        removeAllViewsInLayout();

    }

    /**
     * Handle a touch event.
     *
     * @param motionEvent The event.
     */
    private boolean handleTouch(MotionEvent motionEvent) {
        // Returns true only for an ACTION_UP that lands within tap slop of the last ACTION_DOWN,
        // and toggles in that case. Every other action returns false.
        boolean handled = false;

        // Determine the event type.
        int eventType = motionEvent.getAction();

        // Determine if this event is a touchup.
        switch (eventType & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // A finger that lifts near where it went down counts as a tap; a drag beyond the
                // slop doesn't, so scrolling never toggles.
                handled = VelrevioUtils.isWithinTapSlop(touchDownX, motionEvent.getX(), touchDownY, motionEvent.getY());
                break;

            case MotionEvent.ACTION_DOWN:
                // Masking with ACTION_MASK strips the pointer index bits, so the down and up cases
                // match even when the action value carries an index.
                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                break;
        }

        if (handled) {
            toggleExpanded();
        }

        return handled;
    }

    /**
     * Toggle expanded/collapsed state.
     */
    public void toggleExpanded() {
        // Ignored while an animation is running or while toggling is disabled for the user's own
        // profile.
        if (toggleEnabled) {
            toggleEnabled = false;

            expanded = !expanded;

            // Notify the listener of the new state.
            if (expansionListener != null) {
                // The listener sees the new value, for example true right after a collapsed card
                // is tapped.
                expansionListener.onEmptyStateChanged(expanded);
            }

            // Prepare for expansion.
            if (expanded) {
                // Paging visibility is captured before the animation hides it, so that collapsing
                // can put it back exactly.
                rememberPagingVisibility();

                // Only expansions are tracked, not collapses.
                Analytics.trackEvent(AnalyticsEvent.PROFILE_EXPAND);
            }

            // Kick off the animation.
            animateExpansion();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child sizes are known only after the super call, and the height code below reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs once per showProfile. For example, a collapsed height of 300 px with 16 px top and
        // 16 px bottom card padding gives the basic details a minimum height of 268 px. The
        // non-zero expandedHeight then stops this from repeating on the next pass.
        if (expandedHeight == 0) {
            /*
              Compute heights for collapsed and expanded state.
             */
            computeCardHeights();

            /*
              Limit titles lines.
             */
            limitTitleLines();

            /*
              Layout action button.
             */
            layoutActionButton();

            /*
             Set the minimum height of the basic details from the collapsed height.
              */
            basicDetailsContainer.setMinimumHeight((int) (collapsedHeight - getResources().getDimension(R.dimen.card_padding_top) - getResources().getDimension(R.dimen.card_padding_bottom)));

            // Always collapses to the computed height after recalculating, even if the card was
            // expanded.
            setLayoutHeight(collapsedHeight);
        }
    }

    // When the name wraps to more than one line, the job title is clamped to one line if visible,
    // otherwise the education. Line counts are only valid after measuring.
    public void limitTitleLines() {
        if (nameText.getLineCount() > 1 &&
                jobTitleText.getVisibility() == View.VISIBLE) {

            jobTitleText.setMaxLines(1);
        } else if (nameText.getLineCount() > 1 &&
                educationText.getVisibility() == View.VISIBLE) {
            educationText.setMaxLines(1);
        }
    }

    // Chooses the margins of the body, the pass button and the action group from the line counts
    // of name, job title and education. The first branch that matches wins, and counts no branch
    // covers, such as a name with 0 lines, change nothing. Body params are changed in place and
    // take effect on the next layout.
    public void layoutActionButton() {
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) basicDetailsLayout.getLayoutParams();
        RelativeLayout.LayoutParams likeParams = (RelativeLayout.LayoutParams) passButton.getLayoutParams();
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Example: a name on 2 lines with no job title and no education anchors the action group
        // below the name, using the _2_0_0 margin.
        if (nameText.getLineCount() > 1 &&
                jobTitleText.getLineCount() == 0 &&
                educationText.getLineCount() == 0) {

            // TextViews have the following number of lines (> 1, 0, 0)
            bodyParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.like_button_half_size) : (int) getResources().getDimension(R.dimen.basic_collapsed_kitkat_margin_top), 0, 0);
            // On Lollipop and later every branch uses the same pass button margins; older
            // platforms pick a top margin per line case.
            likeParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.basic_information_pass_button_top_padding_double_line) : (int) getResources().getDimension(R.dimen.btn_pass_margin_top_2_0), VelrevioUtils.isLollipopOrLater() ? (int)getResources().getDimension(R.dimen.margin_big) : (int) getResources().getDimension(R.dimen.btn_pass_margin_right), 0);
            passButton.setLayoutParams(likeParams);

            // Only in this case the group sits below the name, as there is no job or education
            // line to anchor to.
            actionParams.addRule(RelativeLayout.BELOW, R.id.tv_card_name);
            actionParams.setMargins(0, getActionGroupMargin(ReleaseVersion._2_0_0), (int) getResources().getDimension(R.dimen.margin_medium_big), (int) getResources().getDimension(R.dimen.margin_small));
            actionButtonContainer.setLayoutParams(actionParams);

        } else if (nameText.getLineCount() > 1 &&
                (jobTitleText.getLineCount() == 1 || educationText.getLineCount() == 1)) {
            // TextViews have the following number of lines (> 1, 1 in job title or education)
            bodyParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.like_button_half_size) : (int) getResources().getDimension(R.dimen.basic_collapsed_kitkat_margin_top), 0, 0);
            likeParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.basic_information_pass_button_top_padding_double_line) : (int) getResources().getDimension(R.dimen.btn_pass_margin_top_2_1), VelrevioUtils.isLollipopOrLater() ? (int)getResources().getDimension(R.dimen.margin_big) : (int) getResources().getDimension(R.dimen.btn_pass_margin_right), 0);
            passButton.setLayoutParams(likeParams);

            actionParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_medium_big), VelrevioUtils.isLollipopOrLater() ? 0 : (int) getResources().getDimension(R.dimen.margin_medium));
            // The group anchors below whichever of job title and education is visible.
            actionParams.addRule(RelativeLayout.BELOW, jobTitleText.getVisibility() == View.VISIBLE ? R.id.tv_card_job_title : R.id.tv_card_education);
            actionButtonContainer.setLayoutParams(actionParams);

        } else if (nameText.getLineCount() > 1 &&
                (jobTitleText.getLineCount() > 1 || educationText.getLineCount() > 1)) {
            // TextViews have the following number of lines (> 1, > 1 in job title or education)
            bodyParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.like_button_half_size) : (int) getResources().getDimension(R.dimen.basic_collapsed_kitkat_margin_top), 0, 0);
            likeParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.basic_information_pass_button_top_padding_double_line) : (int) getResources().getDimension(R.dimen.btn_pass_margin_top_2_2), VelrevioUtils.isLollipopOrLater() ? (int)getResources().getDimension(R.dimen.margin_big) : (int) getResources().getDimension(R.dimen.btn_pass_margin_right), 0);
            passButton.setLayoutParams(likeParams);

            actionParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_medium_big), VelrevioUtils.isLollipopOrLater()? (int) getResources().getDimension(R.dimen.margin_micro) : (int) getResources().getDimension(R.dimen.margin_medium));
            actionParams.addRule(RelativeLayout.BELOW, jobTitleText.getVisibility() == View.VISIBLE ? R.id.tv_card_job_title : R.id.tv_card_education);
            actionButtonContainer.setLayoutParams(actionParams);

        } else if (nameText.getLineCount() == 1 &&
                (jobTitleText.getLineCount() > 1 || educationText.getLineCount() > 1)) {
            // TextViews have the following number of lines (1, > 1 in job title or education)
            bodyParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.like_button_half_size) : (int) getResources().getDimension(R.dimen.basic_collapsed_kitkat_margin_top), 0, 0);
            likeParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.basic_information_pass_button_top_padding_double_line) : (int) getResources().getDimension(R.dimen.btn_pass_margin_top_1_2), VelrevioUtils.isLollipopOrLater() ? (int)getResources().getDimension(R.dimen.margin_big) : (int) getResources().getDimension(R.dimen.btn_pass_margin_right), 0);
            passButton.setLayoutParams(likeParams);

            actionParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_medium_big), VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.margin_micro) : (int) getResources().getDimension(R.dimen.margin_medium));
            actionParams.addRule(RelativeLayout.BELOW, jobTitleText.getVisibility() == View.VISIBLE ? R.id.tv_card_job_title : R.id.tv_card_education);
            actionButtonContainer.setLayoutParams(actionParams);

        } else if (nameText.getLineCount() == 1 &&
                (jobTitleText.getLineCount() == 1 || educationText.getLineCount() == 1)) {
            // TextViews have the following number of lines (1, 1 in job title or education)
            bodyParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.like_button_half_size) : (int) getResources().getDimension(R.dimen.basic_collapsed_kitkat_margin_top), 0, 0);
            likeParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.basic_information_pass_button_top_padding_double_line) : (int) getResources().getDimension(R.dimen.btn_pass_margin_top_1_1), VelrevioUtils.isLollipopOrLater() ? (int)getResources().getDimension(R.dimen.margin_big) : (int) getResources().getDimension(R.dimen.btn_pass_margin_right), 0);
            passButton.setLayoutParams(likeParams);

            // Name and secondary line on one line each use the _1_1_X margin case.
            actionParams.setMargins(0, getActionGroupMargin(ReleaseVersion._1_1_X), (int) getResources().getDimension(R.dimen.margin_medium_big), VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.margin_micro) : (int) getResources().getDimension(R.dimen.margin_medium));
            actionParams.addRule(RelativeLayout.BELOW, jobTitleText.getVisibility() == View.VISIBLE ? R.id.tv_card_job_title : R.id.tv_card_education);
            actionButtonContainer.setLayoutParams(actionParams);

        } else if (nameText.getLineCount() == 1 &&
                jobTitleText.getLineCount() == 0 &&
                educationText.getLineCount() == 0) {
            // TextViews have the following number of lines (1, 0, 0)
            bodyParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.like_button_half_size) : (int) getResources().getDimension(R.dimen.basic_collapsed_kitkat_margin_top), 0, 0);
            // Only this case adds a bottom margin to the pass button, and only on Lollipop and
            // later.
            likeParams.setMargins(0, VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.basic_information_pass_button_top_padding_double_line) : (int) getResources().getDimension(R.dimen.btn_pass_margin_top_1_0), VelrevioUtils.isLollipopOrLater() ? (int)getResources().getDimension(R.dimen.margin_big) : (int) getResources().getDimension(R.dimen.btn_pass_margin_right), VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.margin_small_micro) : 0);
            passButton.setLayoutParams(likeParams);

            actionParams.setMargins(0, getActionGroupMargin(ReleaseVersion._1_0_0), (int) getResources().getDimension(R.dimen.margin_medium_big), VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.margin_small) : (int) getResources().getDimension(R.dimen.margin_medium));
            // Anchored below the job title even though it has no lines here.
            actionParams.addRule(RelativeLayout.BELOW, R.id.tv_card_job_title);
            actionButtonContainer.setLayoutParams(actionParams);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // The layout itself never consumes touches; taps reach it through the child listeners set
        // up in bindViews.
        return false;
    }

    // ===============================================================================================
    // Private interface
    // ===============================================================================================
    private void computeCardHeights() {
        // Determines the height to the collapsed card.
        if (!UiUtils.isDatingModeEnabled() && UiUtils.isConfigurationTab()) {
            // Checked in order: outside dating mode the configuration tab gets the hidden settings
            // height and every other tab gets settings bar plus tab height. In dating mode the
            // configuration tab gets only the bar, chats and friends get bar plus tab, and all
            // else gets the basic details height.
            collapsedHeight = CardDimensions.getInstance().getSettingsHeightHidden(getContext());
        } else if (!UiUtils.isDatingModeEnabled()) {
            collapsedHeight = CardDimensions.getInstance().getSettingsBarHeight(getContext()) + (int)getContext().getResources().getDimension(R.dimen.tab_size);
        } else if (UiUtils.isDatingModeEnabled() && UiUtils.isConfigurationTab()) {
            collapsedHeight = CardDimensions.getInstance().getSettingsBarHeight(getContext());
        } else if (UiUtils.isDatingModeEnabled() && UiUtils.isChatsTab()) {
            collapsedHeight = CardDimensions.getInstance().getSettingsBarHeight(getContext()) + (int)getContext().getResources().getDimension(R.dimen.tab_size);
        } else if (UiUtils.isDatingModeEnabled() && UiUtils.isFriendsTab()) {
            collapsedHeight = CardDimensions.getInstance().getSettingsBarHeight(getContext()) + (int)getContext().getResources().getDimension(R.dimen.tab_size);
        } else {
            collapsedHeight = CardDimensions.getInstance().getBasicDetailsHeight(getContext());
        }

        // Determine the expanded height.
        int height = basicDetailsContainer.getMeasuredHeight() +
                       toggleableDetails.getMeasuredHeight();

        // Cap the height at the maximum card height.
        int stackedCardHeight = CardDimensions.getInstance().getStackedCardHeight(getContext());
        // Used below as a floor on expandedHeight.
        int stackedCardOffset = CardDimensions.getInstance().getStackOffset(getContext());

        // The cap is checked before the floor. For example, 200 + 900 measured against a stacked
        // height of 800 gives 800, while 200 + 0 against a collapsed height of 260 gives 260.
        if ((height > stackedCardHeight)) {
            height = stackedCardHeight;
        } else if ((height < collapsedHeight)) {
            height = collapsedHeight;
        }

        expandedHeight = height;

        // The stack offset wins over both bounds when it is larger.
        if ((stackedCardOffset > expandedHeight)) {
            expandedHeight = stackedCardOffset;
        }
    }

    // The order matters: views must be found before updateVisibility and updateWinkState touch
    // them. Each bind also builds a new animation controller.
    public void bindProfile(final Profile data, SwipeCallback callback, EmptyStateListener emptyListener, boolean allowExpand) {
        this.bindViews(data);
        // Changes anything only when the profile belongs to the signed-in user.
        updateVisibility(data);
        updateWinkState();

        cardActionListener = callback;
        expansionListener = emptyListener;
        this.allowExpand = allowExpand;

        // Must come after bindViews, because toggling needs the controller.
        initAnimationController();
    }

    /**
     Disable the send date request button when the current user can't send a wink.
     */
    private void updateWinkState() {
        // With no signed-in user the date request state is left alone.
        User currentUser = SessionManager.getInstance().getUser();

        if (currentUser != null) {
            if (!currentUser.canSendWink()) {
                disableDateRequest();
            }
        }
    }

    // Duration comes from an integer resource, so height, rotation and fades all share one timing.
    private void initAnimationController() {
        animationController = new AnimationBuilder();
        animationController.setDuration(getResources().getInteger(R.integer.default_animation_duration));
    }

    /**
     * Prepare the views for the expand/collapse animation.
     */
    final void prepareExpansion() {
        // Runs at the start of both directions, with expanded already set to the target state.
        blackLayout.setVisibility(VISIBLE);
        toggleableDetails.setVisibility(VISIBLE);

        if (expanded) {
            // Hide paging view
            if ((photosPageIndicator != null) && (photosChangeTypeIcon != null)) {
                photosPageIndicator.setVisibility(View.GONE);
                photosChangeTypeIcon.setVisibility(View.GONE);
            }

            // Show the distance text.
            distanceText.setVisibility(VISIBLE);
        } else {
            // If we aren't supposed to be visible, kill our visibility now.
            if (!distanceVisible) {
                distanceText.setVisibility(GONE);
            }
        }

        // Every expand and collapse starts the details scrolled to the top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Hides specific sections in case the profile corresponds to the current user.
     */
    public void updateVisibility(Profile data) {
        // Profiles of other users are left untouched. For the user's own profile, dating mode
        // allows expanding and hides the like, pass, distance, Instagram and action areas. Outside
        // dating mode toggling is disabled, the basic details are hidden, and like and pass are
        // shown.
        if (SessionManager.getInstance().isCurrentUser(data.getProfileId())) {
            boolean isExportable = UiUtils.isDatingModeEnabled();
            // toggleExpanded checks this flag, so taps do nothing on the user's own profile
            // outside dating mode.
            toggleEnabled = isExportable;

            // The details stay visible only if toggling is allowed and the card is already
            // expanded.
            toggleableDetails.setVisibility(isExportable && expanded ? VISIBLE : GONE);
            basicDetailsContainer.setVisibility(isExportable ? VISIBLE : GONE);
            moreInfoIcon.setVisibility(isExportable && (moreInfoVisibility == View.VISIBLE) ? VISIBLE : GONE);
            shareProfileIncognito.setVisibility(GONE);
            likeButton.setVisibility(isExportable ? GONE : VISIBLE);
            passButton.setVisibility(isExportable ? GONE : VISIBLE);
            distanceContainer.setVisibility(isExportable ? GONE : VISIBLE);
            instagramContainer.setVisibility(isExportable ? GONE : VISIBLE);

            if (!isExportable) {
                actionButtonContainer.setVisibility(VISIBLE);
            } else {
                actionButtonContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Remember the previous paging visibility state.
     */
    private void rememberPagingVisibility() {
        // Passing false captures the current visibilities rather than resetting them.
        setInitialPagingVisibility(false);
    }

    /**
     * Set the initial paging visibility.
     *
     * @param invert true to reset the saved paging visibility to visible.
     */
    private void setInitialPagingVisibility(boolean invert) {
        // Example: an icon currently GONE saves GONE with invert false, but VISIBLE with invert
        // true. A missing view always saves VISIBLE.
        savedPhotosVisibility = ((photosChangeTypeIcon == null) || invert) ? VISIBLE : photosChangeTypeIcon.getVisibility();
        savedIndicatorVisibility = ((photosPageIndicator == null) || invert) ? VISIBLE : photosPageIndicator.getVisibility();
    }

    // Shows the friends section only for a positive friend count; null data counts as 0 and hides
    // it.
    private void setupMutualFriendsLayout(Profile data) {
        // Determine how many mutual friends we have.
        if (mutualFriendsWrapper != null) {
            int numMutualFriends = (data != null) ? data.getNumMutualFriends() : 0;

            // If we have non-zero mutual friends, do mutual things. Otherwise collapse.
            if (numMutualFriends > 0) {
                // Create accordingly.
                mutualFriendsWrapper.setVisibility(VISIBLE);

                // Find title.
                if (mutualFriendsTitle != null) {
                    // The title is reset on each bind and only when the title view was found.
                    mutualFriendsTitle.setText(getContext().getString(R.string.profile_mutual_friends_title));
                }

                populateMutualFriends(data.getMutualfriends());
            } else {
                // Collapse our place.
                mutualFriendsWrapper.setVisibility(GONE);
            }
        }
    }

    // data must not be null. The job title shows when non-empty, and education shows in the basic
    // area only when there is no job title; otherwise it moves to the expanded container.
    private void setupJobTitleOrEducation(Profile data) {
        String jobTitleLabel = data.getJobTitle();

        if ((jobTitleLabel != null) && (jobTitleLabel.length() > 0)) {
            jobTitleText.setText(jobTitleLabel);

            jobTitleVisibility = VISIBLE;
        } else {
            // Hide job title.
            jobTitleVisibility = GONE;
        }

        // Visibility is always written, so a profile without a job title hides the previous
        // profile's title.
        jobTitleText.setVisibility(jobTitleVisibility);

        // Education labels.
        String educationLabel = data.getEducation();

        if ((educationLabel != null) && (educationLabel.length() > 0)) {
            educationText.setText(educationLabel);
            // Both labels get the text, and only the visibility decides which one shows.
            educationExpandedText.setText(educationLabel);

            // If job title exists, use it's higher anchor point.
            if (jobTitleVisibility == VISIBLE) {
                // Hide normal education.
                educationVisibility = GONE;

                // Show standard education label in expanded area.
                expandedEducationVisibility = VISIBLE;
            } else {
                // Show normal education.
                educationVisibility  = VISIBLE;

                // Hide standard education label.
                expandedEducationVisibility = GONE;
            }
        } else {
            // Empty or null education hides both places.
            educationVisibility = GONE;
            expandedEducationVisibility = GONE;
        }

        educationText.setVisibility(educationVisibility);
        // The whole expanded education container is toggled, not just its text view; showProfile
        // reads this later as hasEducation.
        educationExpandedContainer.setVisibility(expandedEducationVisibility);
    }

    /**
     * Map the given mutual friends into the mutual friends view.
     *
     * @param mutualFriends The friends.
     */
    private void populateMutualFriends(List<MutualFriend> mutualFriends) {
        // Clears old cells, then adds one cell per friend. A null or empty list leaves the row
        // empty.
        if (mutualFriendsContainer != null) {
            // clear out old data.
            mutualFriendsContainer.removeAllViewsInLayout();

            if ((mutualFriends != null) && (mutualFriends.size() != 0)) {
                Iterator<MutualFriend> friendIterator = mutualFriends.iterator();
                // Right padding goes on every cell except the last, so gaps appear only between
                // cells. With 3 friends, the first two get padding.
                int mediumHorizontalPadding = (int) ViewUtils.getMarginMedium();

                while (friendIterator.hasNext()) {
                    MutualFriend currentMutualFriend = friendIterator.next();
                    View mutualFriendCellView = createMutualFriendView(currentMutualFriend);

                    // Checked after next() has moved past the current friend, so it is false
                    // exactly for the last cell.
                    if (friendIterator.hasNext()) {
                        // Has another item.
                        mutualFriendCellView.setPadding(0, 0, mediumHorizontalPadding, 0);
                    }

                    // Add to the layout.
                    mutualFriendsContainer.addView(mutualFriendCellView);
                }
            }
        }
    }

    /**
     * Create a new view for the given mutual friend.
     *
     * @param friend The friend.
     * @return The view filled with the friend's associated data.
     */
    private View createMutualFriendView(MutualFriend friend) {
        // Load the view.
        View localView = View.inflate(getContext(), R.layout.v_card_mutual_friend, null);

        // Setup values.
        CustomTextView nameTextView = localView.findViewById(R.id.tv_mutual_friend_name);
        // Inflated without a parent, so the layout's root params are ignored and addView supplies
        // default ones.
        nameTextView.setText(friend.getName());

        CircleImageView profileImage = localView.findViewById(R.id.iv_mutual_friend_photo);
        // The friend model fills the circular image view itself.
        friend.displayPicture(profileImage);

        return localView;
    }

    /**
     * Restore the previous paging visibility state.
     */
    final void restorePagingVisibility() {
        // Restore paging view
        if ((photosPageIndicator != null) && (photosChangeTypeIcon != null) && !expanded) {
            // Only applied when collapsed and both views exist. This also runs at the end of an
            // expand animation, where expanded is true, so the paging views stay hidden then.
            photosPageIndicator.setVisibility(savedIndicatorVisibility);
            photosChangeTypeIcon.setVisibility(savedPhotosVisibility);
        }
    }

    public void updateActionButtons(Profile profile) {
        // Does nothing unless the profile and all four views are present. The user's own profile
        // hides every button. Outside dating mode only share-incognito may show. In dating mode
        // the like and pass drawables mirror the earlier action.
        if ((likeButton != null) && (passButton != null) && (profile != null) && (voteReportContainer != null)
                && (shareProfileIncognito != null)) {
            if (SessionManager.getInstance().isCurrentUser(profile.getProfileId())) {
                shareProfileIncognito.setVisibility(View.GONE);
                voteReportContainer.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                passButton.setVisibility(View.GONE);
            } else {
                if (!SessionManager.getInstance().isDatingModeEnabled()) {
                    // Share-incognito shows only for profiles that allow sharing.
                    shareProfileIncognito.setVisibility(profile.canBeShared() ? View.VISIBLE : View.GONE);
                    voteReportContainer.setVisibility(View.GONE);
                    likeButton.setVisibility(View.GONE);
                    passButton.setVisibility(View.GONE);
                } else {
                    shareProfileIncognito.setVisibility(View.GONE);

                    // A previous like or date request gives like bt_like and pass bt_pass_press; a
                    // previous pass gives the reverse. With no history the images are left as they
                    // are.
                    if (profile.isPreviousLike() || profile.isPreviousDateRequest()) {
                        likeButton.setImageResource(R.drawable.bt_like);
                        passButton.setImageResource(R.drawable.bt_pass_press);
                    } else if (profile.isPreviousPass()) {
                        passButton.setImageResource(R.drawable.bt_pass);
                        likeButton.setImageResource(R.drawable.bt_like_press);
                    }
                }
            }
        }
    }

    // Null data changes nothing. Resetting expandedHeight makes the next onMeasure rebuild heights
    // and margins for the new content.
    public void showProfile(final Profile data) {
        if (data != null) {
            // Reset members.
            expandedHeight = 0;
            // Made visible but fully transparent, so the details are measured for expandedHeight
            // without being seen.
            toggleableDetails.setAlpha(0f);
            toggleableDetails.setVisibility(VISIBLE);
            distanceVisible = true;

            // The report label comes from a gendered string helper; tapping it reports this
            // profile with the current context.
            reportButton.setText(StringUtils.getOppositeGenderedString("profile_report"));
            reportButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    data.report(getContext());
                }
            });

            instagramContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the session user at click time, so a signed-in user must exist then.
                    // Without a linked Instagram account it posts the profile's Instagram id on
                    // the bus; otherwise it opens an intent built from that id.
                    if (!SessionManager.getInstance().getUser().hasInstagramLinked()) {
                        Analytics.trackEvent(AnalyticsEvent.INSTAGRAM_INTEGRATION);

                        //ask for instagram linking
                        BusProvider.getBus().post(new ValuePayload(data.getInstagramId()));
                    } else {

                        Intent intent = InstagramUtils.getInstagramIntent(getContext().getPackageManager(),
                                "https://instagram.com/".concat(data.getInstagramId()));

                        getContext().startActivity(intent);
                    }
                }
            });

            SessionManager.getInstance().isCurrentUser(data.getProfileId());

            /*
                Initialize Share Profile component.
             */
            User user = SessionManager.getInstance().getUser();
            // Share is wired only for shareable profiles; otherwise the listener is cleared.
            // Outside dating mode the share container is hidden below in either case.
            if (data.canBeShared()) {
                shareProfileContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareProfile(data);
                        // The label turns blue after a share is sent.
                        shareProfileText.setTextColor(getResources().getColor(R.color.blue));
                    }
                });
                shareProfileContainer.setVisibility(VISIBLE);
            } else {
                shareProfileContainer.setVisibility(GONE);
                shareProfileContainer.setOnClickListener(null);
            }

            // Dating mode hides the change-mode prompt. Otherwise the prompt shows, using the
            // profile name, and tapping it opens discovery home.
            boolean datingModeEnabled = SessionManager.getInstance().isDatingModeEnabled();
            if (datingModeEnabled) {
                changeModeContainer.setVisibility(GONE);
                changeModeContainer.setOnClickListener(null);
            } else {
                shareProfileContainer.setVisibility(GONE);
                changeModeContainer.setVisibility(VISIBLE);

                TextView text = changeModeContainer.findViewById(R.id.tv_change_mode);
                text.setText(getContext().getString(R.string.profile_rate_in_incognito_not_allowed, data.getName()));

                if (data.canBeShared()) {
                    // In incognito mode sharing goes through the share-incognito button instead of
                    // the share container.
                    shareProfileIncognito.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareProfile(data);
                        }
                    });
                }

                changeModeContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationUtils.openDiscoveryHome(getContext());
                    }
                });
            }

            // All four must hold: a known user, dating mode, winks enabled for the user, and a
            // profile that accepts date requests. Otherwise the container is hidden and its
            // listener cleared.
            if ((user != null) && (datingModeEnabled) && (user.isSendWinkEnabled()) && (data.canReceiveDateRequest())) {
                sendDateRequestContainer.setVisibility(VISIBLE);
                // The icon starts in its "off" drawable if a request was already sent or the user
                // can't wink now.
                if (data.isPreviousDateRequest() || !user.canSendWink()) {
                    sendDateRequestIcon.setImageResource(R.drawable.ic_touch_off);
                } else {
                    sendDateRequestIcon.setImageResource(R.drawable.ic_touch_on);
                }
                // Re-reads the session user on each click, so the color reflects the current wink
                // allowance. It then tracks the event and forwards to the swipe callback if one is
                // set.
                sendDateRequestContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        User exportedUser = SessionManager.getInstance().getUser();

                        if (exportedUser != null) {
                            if (!exportedUser.canSendWink()) {
                                sendDateRequestIcon.setImageResource(R.drawable.ic_touch_off);
                                sendDateRequestText.setTextColor(getResources().getColor(R.color.normalization_notification_color));
                            } else {
                                sendDateRequestText.setTextColor(getResources().getColor(R.color.pink));
                            }

                            Analytics.trackEvent(AnalyticsEvent.PROFILE_DATE_REQUEST);

                            if (cardActionListener != null) {
                                cardActionListener.onDateRequest();
                            }
                        }
                    }
                });
            } else {
                sendDateRequestContainer.setVisibility(GONE);
                sendDateRequestContainer.setOnClickListener(null);
            }

            // Applies the like, pass, vote and share-incognito rules for this profile.
            updateActionButtons(data);

            /*
              Initialize description.
             */
            String description = data.getDescription();
            // Null and empty descriptions are both hidden.
            if ((description != null) && (description.length() > 0)) {
                descriptionText.setText(description);
                descriptionText.setVisibility(VISIBLE);
            } else {
                descriptionText.setVisibility(GONE);
            }

            // Find distance component.
            String formattedDistance = data.getDistanceText();

            // Set the distance text, kept hidden until the card expands.
            if (formattedDistance != null) {
                // Text is set but kept GONE; prepareExpansion shows it when the card expands. A
                // null distance leaves the view as it was.
                distanceText.setText(formattedDistance);
                distanceText.setVisibility(GONE);
            }

            // Tags are replaced only when the profile has hobbies; otherwise the group is just
            // hidden.
            if (data.hasHobbies()) {
                // Determine the hobbies.
                hobbiesGroup.setTags(data.getHobbies());
                hobbiesGroup.setVisibility(VISIBLE);
            } else {
                // Hide hobbies.
                hobbiesGroup.setVisibility(GONE);
            }

            // Assign our content to our views.
            nameText.setText(data.getFormattedFirstNameAndAge(getContext()));

            // These must run before the checks below, which read the visibilities they set.
            setupJobTitleOrEducation(data);
            setupMutualFriendsLayout(data);

            // Setup containers
            boolean hasInstagram = data.getInstagramId() != null
                                       && !data.getInstagramId().equals("") &&
                                       user != null && !data.getProfileId().equals(user.getProfileId());
            // The content block counts when the description shows or Instagram applies. Instagram
            // needs a non-empty id, a known user, and a profile that isn't the user's own.
            boolean hasContent = descriptionText.getVisibility() == VISIBLE || hasInstagram;
            boolean hasHobbies = hobbiesGroup.getVisibility() == VISIBLE;
            boolean hasFriends = mutualFriendsWrapper.getVisibility() == VISIBLE;
            boolean hasEducation = educationExpandedContainer.getVisibility() == VISIBLE;

            descriptionContainer.setVisibility(hasContent ? VISIBLE : GONE);
            instagramContainer.setVisibility(hasInstagram ? VISIBLE : GONE);
            hobbiesContainer.setVisibility(hasHobbies ? VISIBLE : GONE);

            // "No content" shows only when every section is empty. For example, no description,
            // Instagram, hobbies, friends or expanded education shows it and hides the more-info
            // arrow.
            noContentContainer.setVisibility(hasContent || hasHobbies || hasFriends || hasEducation ? GONE : VISIBLE);
            moreInfoIcon.setVisibility(noContentContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);

            // Cached so animateExpansion and updateVisibility can tell whether the arrow takes
            // part.
            moreInfoVisibility = moreInfoIcon.getVisibility();

            // Hide the vertical lines of the last visible section.
            hideVerticalLines(hasFriends);
        }
    }

    // Tracks the share, then posts a SHARE chat request with the profile id; whatever listens on
    // the bus handles it.
    final void shareProfile(Profile data) {
        Analytics.trackEvent(AnalyticsEvent.PROFILE_SHARE);
        BusProvider.getBus().post(new ChatRequestEvent(RequestKind.SHARE, data.getProfileId()));
    }

    /**
     * Cancel a currently running animation.
     */
    public void cancelAnimation() {
        // Cancel.
        if (animationController != null) {
            // Safe to call after releaseViews, when the controller is null.
            animationController.cancel();
        }
    }

    public void disableDateRequest() {
        // Greys out the date request: "off" icon plus the notification text color. The views must
        // already be bound.
        sendDateRequestIcon.setImageResource(R.drawable.ic_touch_off);
        sendDateRequestText.setTextColor(getResources().getColor(R.color.normalization_notification_color));
    }

    public int setLikeButtonVisibility(int visibility) {
        // Returns the old visibility so a caller can restore it, or -1 if the like button isn't
        // bound. For example, a visible button returns VISIBLE.
        int previousVisibility = -1;

        if (likeButton != null) {
            previousVisibility = likeButton.getVisibility();
            likeButton.setVisibility(visibility);
        }

        return previousVisibility;
    }

    // Walks the children from last to first and stops at the first visible one that isn't the vote
    // and report container. Every view tagged "vertical_line" inside it goes INVISIBLE, keeping
    // its space. The isInviteCard argument isn't read.
    public void hideVerticalLines(boolean isInviteCard) {
        // Hide the vertical lines of the last visible section.
        int childCount = toggleableDetails.getChildCount();

        for (int i = childCount - 1; i >= 0; --i) {
            View localView = toggleableDetails.getChildAt(i);

            // Example: with children description, hobbies (GONE), friends and vote/report, the
            // friends section loses its lines.
            if ((localView != null) && (localView.getVisibility() == VISIBLE) &&
                    (localView.getId() != R.id.vw_vote_and_report_container)) {
                // When only "no content" shows, the distance container's line is hidden as well.
                if (localView.getId() == R.id.vg_card_no_content) {
                    // Find potential distance container.
                    View distanceContainer = toggleableDetails.findViewById(R.id.vg_card_distance);
                    View distanceVerticalLine = (distanceContainer != null) ? distanceContainer.findViewWithTag("vertical_line") : null;

                    if (distanceVerticalLine != null) {
                        distanceVerticalLine.setVisibility(INVISIBLE);
                    }
                }

                // This casts the child to ViewGroup, so each visible child scanned here must be a
                // container.
                List<View> verticalLineList = ViewUtils.findViewsByTag((ViewGroup)localView, "vertical_line");

                for (View eachVerticalLine : verticalLineList) {
                    if (eachVerticalLine != null) {
                        eachVerticalLine.setVisibility(INVISIBLE);
                    }
                }

                // Only the last visible section loses its lines; earlier sections keep theirs.
                break;
            }
        }
    }

    /**
     * Determine the correct action group top margin based on the line layout case.
     * @param version The line layout case of the basic details.
     * @return Top margin depending on the case, the expanded state and the platform version.
     */
    private int getActionGroupMargin(ReleaseVersion version) {
        // Any case outside the three handled returns 0. Each case picks the expanded dimension
        // when expanded, else a Lollipop or pre-Lollipop collapsed dimension, so the result
        // depends on expanded at the time layoutActionButton runs.
        int margin = 0;

        switch (version) {
            case _2_0_0:
                if (expanded) {
                    margin = (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_expanded_based_lines_2_0_0);
                } else {
                    margin = VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_collapsed_lollypop_based_lines_2_0_0) : (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_collapsed_kitkat_based_lines_2_0_0);
                }
                break;
            case _1_1_X:
                if (expanded) {
                    margin = (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_expanded_based_lines_1_1_1);
                } else {
                    margin = VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_collapsed_lollypop_based_lines_1_1_1) : (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_collapsed_kitkat_based_lines_1_1_1);
                }
                break;
            case _1_0_0:
                if (expanded) {
                    margin = (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_expanded_based_lines_1_0_0);
                } else {
                    margin = VelrevioUtils.isLollipopOrLater() ? (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_collapsed_lollypop_based_lines_1_0_0) : (int) getResources().getDimension(R.dimen.action_group_and_pass_btn_margins_collapsed_kitkat_based_lines_1_0_0);
                }
            }

        return margin;
    }

    // false always hides the invisible-mode container. true shows it only outside dating mode;
    // with dating mode on, the visibility is left unchanged.
    public void setInvisibleModeShown(boolean hasFriends) {
        if (hasFriends) {
            if (!SessionManager.getInstance().isDatingModeEnabled()) {
                invisibleModeContainer.setVisibility(VISIBLE);
            }
        } else {
            invisibleModeContainer.setVisibility(GONE);
        }

        // The inner container is asked to lay out again so that the visibility change takes
        // effect.
        innerContainer.requestLayout();
    }

    public void setDateRequestSelected() {
        if (sendDateRequestText != null) {
            // Below Android M only the context-taking setTextAppearance overload exists, so both
            // branches apply the same style through different overloads.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                sendDateRequestText.setTextAppearance(getContext(), R.style.DiscoverySendDateRequestSelector);
            } else {
                sendDateRequestText.setTextAppearance(R.style.DiscoverySendDateRequestSelector);
            }
            sendDateRequestIcon.setImageResource(R.drawable.ic_touch_on);
        }
    }

    public void setShareProfileSelected() {
        // Both labels are restyled together, so this needs both text views bound.
        if ((shareProfileText != null) && (sendDateRequestText != null)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                shareProfileText.setTextAppearance(getContext(), R.style.DiscoveryShareProfileSelector);
                sendDateRequestText.setTextAppearance(getContext(), R.style.DiscoverySendDateRequestSelector);
            } else {
                shareProfileText.setTextAppearance(R.style.DiscoveryShareProfileSelector);
                sendDateRequestText.setTextAppearance(R.style.DiscoverySendDateRequestSelector);
            }
        }
    }
}
