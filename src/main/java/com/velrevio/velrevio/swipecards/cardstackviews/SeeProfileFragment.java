/*
 * Shows one profile as a single swipeable card and turns the user's swipes into ratings. onCreate
 * takes the profile from saved state or arguments and builds a CardStackFragment whose callbacks
 * send flirt and pass swipes to rateProfile and date requests to the event bus. onCreateView hands
 * that card to an OnlyCardContainer. rateProfile compares the new choice with the profile's
 * earlier rating and then shows a tooltip banner, asks once for confirmation, or calls sendRating.
 * sendRating posts an event, queues the rating and shows a like or pass badge. The badge either
 * fades out through an AnimatorSet or stays until a Handler closes the activity after a short
 * delay. The bus subscription is held from onStart to onStop.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatRequestEvent;
import com.velrevio.velrevio.events.payloads.NoopPayload;
import com.velrevio.velrevio.events.payloads.RequestKind;
import com.velrevio.velrevio.events.payloads.ResultPayload;
import com.velrevio.velrevio.events.payloads.ResultReason;
import com.velrevio.velrevio.events.payloads.TextEvent;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.Tooltip;
import com.velrevio.velrevio.ui.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SeeProfileFragment extends BaseFragment {

    /**
     * Read in onCreate from saved state or arguments under the key "profile", written back in
     * onSaveInstanceState and nulled in onDestroy. rateProfile and onCardGestureEndedEvent do
     * nothing while it is null.
     */
    Profile profile;

    private OnlyCardContainer cardContainer;
    ViewGroup rateLayout;
    private ImageView stampView;

    /**
     * Built in onCreate only when a bundle is available. With neither saved state nor arguments it
     * stays null, and onCreateView passes null to the container.
     */
    private CardStackFragment demoCard;
    private AnimatorSet animatorSet;

    /**
     * Non-null only while a hide is pending: scheduleHide creates it, and cancelHideTimer removes
     * the callback and nulls it. A second scheduleHide while one is pending therefore posts
     * nothing.
     */
    private Handler handler;
    /**
     * Used in two places: the wait in milliseconds before hideRunnable finishes the activity, and
     * the start delay of the badge fade.
     */
    private final int delay = 200;
    /**
     * Holds the badge fully visible and opaque while the fade runs, then hides it and puts alpha
     * back to 1. The reset means the next showRatingBadge starts opaque, not at the faded-out
     * alpha 0.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter(){
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (rateLayout != null) {
                rateLayout.setVisibility(View.VISIBLE);
                rateLayout.setAlpha(1f);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (rateLayout != null) {
                rateLayout.setVisibility(View.GONE);
                rateLayout.setAlpha(1f);
            }
        }
    };

    public SeeProfileFragment() {
        super("SEE_PROFILE_FRAGMENT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence; on first creation there is none, so the arguments bundle
        // supplies the profile.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null){
            profile = savedInstanceState.getParcelable("profile");
            // Swipe callbacks rate with animated set to false, so the badge fades in place and the
            // activity stays open. The click listener closes the activity.
            demoCard = CardStackFragment.newInstance(profile, true, new SwipeCallback(){
                @Override
                public void onFlirtSwipe() {
                    rateProfile("flirt", false);
                }

                @Override
                public void onPassSwipe() {
                    rateProfile("pass", false);
                }

                @Override
                public void onDateRequest() {
                    // A profile that already has a date request gets an info dialog, whose OK
                    // posts a NoopPayload instead of a second ChatRequestEvent.
                    if (profile.isPreviousDateRequest()) {
                        Dialogs.showButtonDialog((Activity) getActivity(),
                                getString(R.string.wink_already_sent_title),
                                getString(R.string.wink_already_sent_description, profile.getName()),
                                getContext().getString(R.string.button_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BusProvider.getBus().post(new NoopPayload());
                                    }
                                });
                    } else {
                        BusProvider.getBus().post(new ChatRequestEvent(RequestKind.DATE_REQUEST, profile.getProfileId()));
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_see_profile, container, false);
        cardContainer = (OnlyCardContainer) view.findViewById(R.id.container);
        // demoCard was built in onCreate, which runs before onCreateView. Using the child fragment
        // manager ties the card fragment to this fragment.
        cardContainer.init(getChildFragmentManager(), demoCard);
        rateLayout = (ViewGroup) view.findViewById(R.id.rl_rate_layout);
        stampView = (ImageView) view.findViewById(R.id.iv_stamp);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads, so the card can be rebuilt when the
        // fragment is recreated.
        outState.putParcelable("profile", profile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and animations are cancelled so a pending hide cannot finish the activity
        // after this fragment is gone.
        demoCard = null;
        profile = null;
        cancelHideTimer();
        cancelAnimations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are nulled so the animator listener and the badge methods skip their
        // work if they run after the view is gone.
        clearViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner tooltip is dismissed when the fragment stops, together with dropping the bus
        // subscription.
        Tooltip.dismiss();
        unregisterBus();
    }

    private void clearViews(){
        if (cardContainer != null) {
            cardContainer.removeAllViewsInLayout();
            cardContainer = null;
        }
        if (stampView != null) {
            stampView.setImageDrawable(null);
            stampView = null;
        }
        if (rateLayout != null) {
            rateLayout.removeAllViewsInLayout();
            rateLayout = null;
        }
    }

    /**
     * Outcomes by earlier rating. No earlier rate: the rating is sent. Earlier like or date
     * request: a banner explains the duplicate or the like-to-pass change, the card is marked
     * already rated, and nothing is sent. Earlier pass followed by another pass: a duplicate-pass
     * banner is shown and nothing is sent. Any other case, such as a pass followed by a flirt, is
     * a real change, which is confirmed by a dialog the first time.
     */
    private void rateProfile(final String action, final boolean animated) {
        if (profile != null) {
            final boolean isLike = "flirt".equals(action);
            if (profile.hasPreviousRate()) {
                if (profile.isPreviousLike() || profile.isPreviousDateRequest()) {
                    if (isLike) {
                        final String message = profile.isMale() ? getResources()
                                .getString(R.string.profile_banner_like_duplicated_boy) :
                                getResources().getString(R.string.profile_banner_like_duplicated_girl);
                        showBanner(message);
                        markAlreadyRated(action);
                    } else {
                        final String message = getResources()
                                .getString(R.string.profile_banner_change_like_to_pass);
                        showBanner(message);
                        markAlreadyRated(action);
                    }
                } else if (profile.isPreviousPass() && !isLike) {
                    final String message = getResources()
                            .getString(R.string.profile_banner_pass_duplicated_android);
                    showBanner(message);
                    markAlreadyRated(action);
                } else {
                    if (AppPreferences.hasChangedRateOnce()) {
                        sendRating(isLike, animated);
                    } else {
                        Dialogs.showTwoChoiceDialog(getActivity(),
                                getString(R.string.dialog_rate_already_rated_title),
                                getString(R.string.dialog_rate_already_rated_msg), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendRating(isLike, animated);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markAlreadyRated(action);
                                    }
                                });
                        // The preference is marked as soon as the dialog is shown, not when a
                        // button is pressed. Later changes therefore send directly, whichever
                        // choice was made here.
                        AppPreferences.markChangedRateOnce();
                    }
                }
            } else {
                sendRating(isLike, animated);
            }
        }
    }

    private void showBanner(String message){
        // Shifts the tooltip by one eighth of the screen width; on a 1080 px wide screen the
        // offset is 135.
        final int xOffset = ViewUtils.getScreenWidth() / 8;
        Tooltip.showTextTooltip(getActivity(), R.id.container, message, 7000,
                1, 0, xOffset);
    }

    private void sendRating(boolean isLike, boolean animated){
        // Posts the choice as "flirt" or "pass" with the profile id, then records it in the
        // session rate queue. With animated true the badge stays and the activity closes after the
        // delay; with false the badge fades and the activity stays open.
        BusProvider.getBus().post(new TextEvent(200, profile.getProfileId(),
                isLike ? "flirt" : "pass"));
        if (isLike) {
            SessionManager.getInstance().getRateQueue().like(profile);
        } else {
            SessionManager.getInstance().getRateQueue().pass(profile);
        }
        if (animated) {
            showRatingFeedback(isLike);
        } else {
            fadeBadge(isLike);
        }
    }

    @Subscribe
    public void onCardGestureEndedEvent(ResultPayload payload){
        // Acts only on payloads that report failure and whose message is "flirt" or "pass". Those
        // are rated with animation; every other message is ignored.
        if (!payload.isSuccess() && profile != null){
            final String action = payload.getMessage();
            switch (action) {
                case "flirt":
                case "pass":
                    rateProfile(action, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the container to show the action with the ALREADY_RATED reason. Skipped once the views
     * have been cleared.
     */
    private void markAlreadyRated(String action){
        if (cardContainer != null) {
            cardContainer.showCardMessage(action, ResultReason.ALREADY_RATED);
        }
    }

    private void showRatingFeedback(boolean like) {
        showRatingBadge(like);
        scheduleHide();
    }

    /**
     * Cancels the timer first so handler is reset to null, then finishes the activity with the
     * fade transition.
     */
    final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancelHideTimer();
            finishActivity();
        }
    };

    final void cancelHideTimer() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler = null;
        }
    }

    private void scheduleHide() {
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(hideRunnable, delay);
        }
    }

    @Override
    protected void finishActivity() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
            // overridePendingTransition is called right after finish() so the fade applies to this
            // exit.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Blue background with the like stamp, or border colour with the pass stamp. Skipped if either
     * view has been cleared.
     */
    private void showRatingBadge(boolean like){
        if (rateLayout != null && stampView != null) {
            if (like) {
                rateLayout.setBackgroundResource(R.color.blue);
                stampView.setImageResource(R.drawable.ic_like);
            } else {
                rateLayout.setBackgroundResource(R.color.border);
                stampView.setImageResource(R.drawable.ic_pass);
            }
            rateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any earlier fade is cancelled first, so two sets never animate the same view. Alpha runs
     * from 1 to 0 over the transition_duration resource after the 200 ms start delay, and the
     * listener hides the badge at the end.
     */
    private void fadeBadge(boolean like){
        cancelAnimations();
        if (rateLayout != null) {
            showRatingBadge(like);

            this.animatorSet = new AnimatorSet();
            if (animatorListener != null) {
                this.animatorSet.addListener(animatorListener);
            }
            final List<Animator> anims = new ArrayList<>();
            anims.add(ObjectAnimator.ofFloat(rateLayout, "alpha", 1f, 0f));
            rateLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            this.animatorSet.playTogether(anims);
            this.animatorSet.setDuration(getResources().getInteger(R.integer.transition_duration));
            this.animatorSet.setStartDelay(delay);
            this.animatorSet.start();
        }
    }

    /**
     * Cancels the set and each child, and detaches their targets and listeners so none still
     * refers to the views. Nulling the field makes later calls do nothing.
     */
    private void cancelAnimations(){
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.setTarget(null);
            animatorSet.removeAllListeners();
            for (Animator animator : animatorSet.getChildAnimations()) {
                animator.removeAllListeners();
                animator.cancel();
                animator.setTarget(null);
            }
            animatorSet = null;
        }
    }
}
