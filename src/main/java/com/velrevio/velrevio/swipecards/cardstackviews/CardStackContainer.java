/*
 * Keeps a stack of four reusable card views that each hold a fragment, showing pending demo cards
 * first and then profiles from the session's profile queue. init creates the cards, the animator
 * and the drag handler, positions the cards and binds their content. A swipe runs from a fragment
 * callback through the discard checks to a fling animation. When the animation ends, the container
 * consumes a demo card or records or removes the current profile. It then moves the top card to
 * the bottom, rebinds that card and posts a ResultPayload. While a swipe runs, the shared
 * interactive and animation flags in CardDeckHelper are switched off, and they are switched on
 * again when it ends.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatRequestEvent;
import com.velrevio.velrevio.events.payloads.RequestKind;
import com.velrevio.velrevio.events.payloads.ResultPayload;
import com.velrevio.velrevio.events.payloads.ResultReason;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.fragments.LookingForProfilesFragment;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.profiles.ProfileQueue;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.storage.HelperFlag;
import com.velrevio.velrevio.swipecards.cardstackviews.democard.DemoCardFragment;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.swipecards.gesture.CardAnimator;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;
import com.velrevio.velrevio.swipecards.gesture.SwipeDecider;
import com.velrevio.velrevio.swipecards.gesture.SwipeGestureHandler;
import com.velrevio.velrevio.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stack of swipeable profile cards.
 */
public class CardStackContainer extends RelativeLayout implements CardStackControl {

    /**
     * Demo card fragments still to be shown; while any remain they take the top slots and swipes
     * consume them instead of profiles.
     */
    List<DemoCardFragment> demoProfiles;

    CardAnimator swipeController;

    private SwipeGestureHandler cardDragGesture;

    /**
     * Records flirt and pass swipes for profiles once a swipe animation completes.
     */
    final SwipeDecider swipeRecorder = new SwipeDecider();

    /**
     * Ordered bottom to top: index 0 is the bottom card and the last element is the top card,
     * matching the child order in this layout.
     */
    private final ArrayList<SwipeCardLayout> cardViews = new ArrayList<SwipeCardLayout>();

    private boolean initialized = false;

    private FragmentManager fragmentManager;

    private LookingForProfilesFragment cardStackHost;

    public CardStackContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardStackContainer(Context context) {
        super(context);
    }

    @Override
    public boolean hasBackCards() {
        return true;
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        // Clearing the manager makes later removeCardView calls return false and replaceFragment
        // calls do nothing.
        fragmentManager = null;
    }

    public final void init(FragmentManager fm, LookingForProfilesFragment cardStackHost) {
        // Runs once per instance. The order matters: the cards must exist before they are laid
        // out, the animator must exist before the drag handler is built with it, and the handler
        // must exist before updateDragGestures hands it to the top card.
        if (!initialized) {
            initialized = true;
            this.fragmentManager = fm;
            this.cardStackHost = cardStackHost;
            createCardViews();
            createSwipeController();
            layoutCards();
            cardDragGesture = new SwipeGestureHandler(this.swipeController, this, this.swipeRecorder);
            updateDragGestures();
            refreshStack();
        }
    }

    private void createCardViews() {
        // Creates four cards; the last one added is the top card. The random id serves as the
        // container id for the card's fragment and as the lookup key in removeCardView.
        for (int i = 0; i < 4; i++) {
            SwipeCardLayout cardView = new SwipeCardLayout(getContext());
            cardView.setId((new Random()).nextInt(999999));
            cardViews.add(cardView);
            addView(cardView);
        }
    }

    @Override
    public final boolean removeCardView(SwipeCardLayout cardView) {
        boolean result = false;

        if (this.fragmentManager != null && cardView != null) {
            Fragment fragment = this.fragmentManager.findFragmentById(cardView.getId());
            if (fragment instanceof CardStackFragment) {
                final long waitUntil = SessionManager.getInstance().getProfileQueue().getWaitUntil();
                if (waitUntil == 0 || (waitUntil < VelrevioUtils.getCurrentTimeSeconds())) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    public final void swipeCard(int dirIndex, final boolean withLike) {
        // The horizontal velocity comes from a resource picked by the action name; for any other
        // action the card moves only vertically.
        float moveX = 0;
        if (CardDeckHelper.getActionName(dirIndex) == "flirt") {
            moveX = UiUtils.getResourceInteger(getContext(), R.integer.x_right_card_velocity_movement);
        } else
        if (CardDeckHelper.getActionName(dirIndex) == "pass") {
            moveX = UiUtils.getResourceInteger(getContext(),R.integer.x_left_card_velocity_movement) ;
        }

        // The vertical component is the direction table entry for this index taken as a percentage
        // of the card height.
        animateStackSwipe(moveX, CardDeckHelper.directions[dirIndex] * CardDimensions.getInstance().getCardHeight(getContext()) / 100, dirIndex, withLike);
    }

    public final void cancelDrag() {
        // Does nothing when init has not yet created the animator.
        if (this.swipeController != null)
            this.swipeController.showDateRequestStamp();
    }

    /**
     * Flings the top card away and advances the stack once the animation ends.
     * @param directionX
     * @param directionY
     */
    @Override
    public final void swipeTopView(float directionX, float directionY, final int dirIndex, final boolean withLike) {
        // Animations stay off until the fling ends, which keeps gestures from reaching the cards
        // while the stack is changing.
        CardDeckHelper.setAnimationsEnabled(false);
        this.swipeController.flingTopCard(directionX, directionY, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // While demo cards are pending, the swipe consumes the first one. Once the last
                // one is gone, the helper flag is stored so they are marked as shown.
                if (demoProfiles != null && demoProfiles.size() > 0) {
                    // remove demo profile
                    demoProfiles.remove(0);
                    // if there is no more content in the stack, mark helper as done
                    if (demoProfiles.size() == 0)
                        AppPreferences.setHelperShown(HelperFlag.DEMO_CARD_FRAGMENTS, true);
                } else {
                    // With withLike the swipe is recorded for the current profile; without it the
                    // current profile is only dropped from the queue.
                    if (withLike)
                        swipeRecorder.applySwipe(SessionManager.getInstance().getNextProfile(), dirIndex);
                    else
                        SessionManager.getInstance().getProfileQueue().remove(SessionManager.getInstance().getNextProfile());
                }
                // Steps after the fling: move the top card to the bottom, reset every card's
                // position, rebind the new bottom card and give the drag handler to the new top
                // card. Only then are interaction and animations switched back on.
                recycleTopView();
                layoutCards();
                resetTopCard();
                CardDeckHelper.setInteractive(true);
                CardDeckHelper.setAnimationsEnabled(true);
                updateEmptyState();

                // Announces a completed swipe; the false flag distinguishes it from the
                // refused-discard payloads posted by the card callbacks.
                BusProvider.getBus().post(new ResultPayload(false, CardDeckHelper.getActionName(dirIndex)));
            }
        });
    }

    /**
     * Used for swipes triggered from fragment callbacks. It moves the remaining cards to their
     * next places before the fling, so the stack shifts up while the top card flies out.
     */
    public final void  animateStackSwipe(float directionX, float directionY, final int dirIndex, final boolean withLike) {
        // block all current animations
        CardDeckHelper.setAnimationsEnabled(false);

        int nextIndex = cardViews.size() - 1;
        // Walks the indices from the top card down to the bottom card, passing each card's index
        // with the top index as the upper bound.
        for (SwipeCardLayout cardView : cardViews)
            CardDeckHelper.placeNextCard(getContext(), getCardView(nextIndex), 1f, cardViews.size() - 1, nextIndex--);

        this.swipeController.flingTopCardRotated(directionX, directionY, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (demoProfiles != null && demoProfiles.size() > 0) {
                    // remove demo profile
                    demoProfiles.remove(0);
                    // if there is no more content in the stack, mark helper as done
                    if (demoProfiles.size() == 0)
                        AppPreferences.setHelperShown(HelperFlag.DEMO_CARD_FRAGMENTS, true);
                } else {
                    if (withLike)
                        swipeRecorder.applySwipe(SessionManager.getInstance().getNextProfile(), dirIndex);
                    else
                        SessionManager.getInstance().getProfileQueue().remove(SessionManager.getInstance().getNextProfile());
                }

                // Unlike swipeTopView, this end handler does not call layoutCards, because the
                // cards were placed before the fling.
                recycleTopView();
                resetTopCard();
                CardDeckHelper.setInteractive(true);
                CardDeckHelper.setAnimationsEnabled(true);
                updateEmptyState();
                BusProvider.getBus().post(new ResultPayload(false, CardDeckHelper.getActionName(dirIndex)));
            }
        });
    }

    private void updateDragGestures() {
        // Only the top card receives the drag handler; the other cards get null, so a drag on them
        // does not move a card.
        int topIndex = cardViews.size() - 1;
        for (int i = 0; i < cardViews.size(); i++) {
            SwipeCardLayout child = cardViews.get(i);
            if (i == topIndex)
                child.setCardDragGesture(cardDragGesture);
            else
                child.setCardDragGesture(null);
        }
    }

    private void createSwipeController() {
        swipeController = new CardAnimator(this);
    }

    /**
     * Binds the given profile to the card view through a fragment whose
     * callbacks drive the flirt, pass and date request actions.
     * @param cardView
     * @param profile
     */
    private void showDemoCard(final SwipeCardLayout cardView, final Profile profile) {
        // Each profile card gets a new fragment. Its flirt and pass callbacks use direction 1 and
        // 0 with withLike set, and its date request callback posts a chat request for this
        // profile.
        final CardStackFragment fragment = CardStackFragment.newInstance(profile, false, new SwipeCallback() {
            @Override
            public void onFlirtSwipe() {
                // A flirt needs both removeCardView and the card's like permission; if either
                // fails, a payload with the card's reason is posted instead of swiping.
                if (removeCardView(cardView) && cardView.isTopCardDiscardEnabled()) {
                    // Switching interactivity off before swiping means a second callback that
                    // arrives before the animation ends is ignored; the animation end switches it
                    // back on.
                    if (CardDeckHelper.isInteractive()) {
                        CardDeckHelper.setInteractive(false);
                        swipeController.showLikeStamp();
                        swipeCard(1, true);
                    }
                } else {
                    BusProvider.getBus().post(new ResultPayload(true, cardView.getDisableDiscardReason(), "flirt"));
                }
            }

            @Override
            public void onPassSwipe() {
                // A pass is the same check as a flirt, but it uses the card's pass permission.
                if (removeCardView(cardView) && cardView.isBottomCardDiscardEnabled()) {
                    if (CardDeckHelper.isInteractive()) {
                        CardDeckHelper.setInteractive(false);
                        swipeController.showPassStamp();
                        swipeCard(0, true);
                    }
                } else {
                    BusProvider.getBus().post(new ResultPayload(true, cardView.getDisableDiscardReason(), "pass"));
                }
            }

            @Override
            public void onDateRequest() {
                BusProvider.getBus().post(new ChatRequestEvent(RequestKind.DATE_REQUEST, profile.getProfileId()));
            }
        });
        replaceFragment(cardView, fragment, fragment.fragmentTagPrefix);
    }

    public void updateCardPosition() {
        // Stores the top card's current position in the shared CardDimensions.
        CardDimensions.getInstance().setSwipeOffset(getTopView().getX());
        CardDimensions.getInstance().setOffset(getTopView().getY());
    }

    private void replaceFragment(ViewGroup container, BaseFragment fragment, String fragmentTag) {
        if (fragmentManager != null && fragment != null) {
            // The fragment is removed and the pending transactions are run first, so the removal
            // has taken effect before the same instance is added to the new container. Both
            // commits tolerate state loss, so they do not throw if the host state has already been
            // saved.
            fragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

            fragmentManager.executePendingTransactions();

            fragmentManager
                    .beginTransaction()
                    .replace(container.getId(), fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Binds content from the top card down to the bottom. Demo fragments fill the top slots first.
     * After each demo card the profile index is set to -1, so the loop increment gives the next
     * card profile 0. With no demo cards, cards 3, 2, 1 and 0 get profiles 0 to 3. With one demo
     * card, the top card is the demo and the rest get profiles 0 to 2. With ignoreVisible set,
     * cards that are already visible keep their content.
     */
    private void refreshCards(boolean ignoreVisible) {
        boolean showDemoCards = demoProfiles != null && demoProfiles.size() > 0;

        int profileIndex = showDemoCards ? -1 : 0;

        for (int i = 3, dIndex = 0; i >= 0; i--, profileIndex++) {
            final SwipeCardLayout cardView = cardViews.get(i);
            if (showDemoCards && demoProfiles.size() > dIndex) {
                DemoCardFragment fragment = demoProfiles.get(dIndex++);
                replaceFragment(cardView, fragment, fragment.getName());
                cardView.setVisibility(VISIBLE);
                setCardDiscardOptions(cardView, fragment.isLikeEnabled(), fragment.isPassEnabled(), ResultReason.DEMO);
                profileIndex = -1;
            } else if (!ignoreVisible || cardView.getVisibility() != VISIBLE) {
                // Slots beyond the end of the queue are hidden; for example, with a queue of two
                // profiles, the cards given profiles 2 and 3 are hidden.
                if(profileIndex > SessionManager.getInstance().getQueueSize() - 1) {
                    hideCard(cardView);
                } else {
                    bindProfileCard(cardView, SessionManager.getInstance().getProfileQueue(), profileIndex);
                }
            }
        }
    }

    private void bindProfileCard(SwipeCardLayout cardView, ProfileQueue profileQueue, int profileIndex) {
        // The discard options are set before the fragment is attached, so the callbacks read the
        // current permissions.
        bindCard(cardView, profileQueue);
        showDemoCard(cardView, profileQueue.getProfile(profileIndex));
        cardView.setVisibility(VISIBLE);
    }

    private void hideCard(SwipeCardLayout cardView) {
        cardView.setVisibility(GONE);
        cardView.resetDiscardOptions();
    }

    private void bindCard(SwipeCardLayout cardView, ProfileQueue profileQueue) {
        if (profileQueue != null) {
            // Like is allowed only while the queue can load more, and pass only while auto load is
            // on. Both report the discovery limit as the reason; with a null queue the options are
            // left unchanged.
            setCardDiscardOptions(cardView, profileQueue.canLoadMore(), profileQueue.isAutoLoadEnabled(), ResultReason.DISCOVERY_LIMIT_EXCEEDED);
        }
    }

    private void setCardDiscardOptions(SwipeCardLayout card, boolean allowLike, boolean allowPass, ResultReason reason) {
        if (card != null) {
            card.setDiscardOptions(allowLike, allowPass, reason);
        }
    }

    /**
     * Rebinds the content of every card in the stack.
     */
    public void refreshStack() {
        refreshCards(false);
    }

    private void refreshStackKeepVisible() {
        refreshCards(true);
    }

    /**
     * Rebinds the bottom card after the top card was recycled.
     */
    final void resetTopCard() {
        // Despite the name, this rebinds the bottom card, which after recycleTopView is the card
        // that was just swiped.
        SwipeCardLayout cardView = cardViews.get(0);
        // Index 3 is the slot refreshCards gives the bottom card when no demo cards are pending;
        // while demo cards are pending, index 0 is used.
        int profileIndex = demoProfiles != null && demoProfiles.size() > 0 ? 0 : 3;
        if(profileIndex > SessionManager.getInstance().getQueueSize() - 1) {
            hideCard(cardView);
        } else {
            // The old content is cleared before the new profile fragment is bound into this card.
            cardView.removeAllViews();
            bindProfileCard(cardView, SessionManager.getInstance().getProfileQueue(), profileIndex);
        }
        // The top card has changed, so the drag handler is moved to the new top card.
        updateDragGestures();
    }

    public final void onProfilesChanged() {
        // Refreshes only when there are cards and profiles, and keeps visible cards so the card
        // the user is looking at is not rebound; the empty state is updated in every case.
        if (cardViews.size() > 0 && SessionManager.getInstance().getQueueSize() > 0)
            refreshStackKeepVisible();
        updateEmptyState();
    }

    final void updateEmptyState() {
        if (cardStackHost != null) {
            int queueSize = SessionManager.getInstance().getQueueSize();
            // The host's container is shown exactly when the queue is empty.
            cardStackHost.setContainerVisible(queueSize < 1);
        }
    }

    final void recycleTopView() {
        SwipeCardLayout topView = getTopView();
        // The swiped card's child views are removed before it goes to the back of the stack.
        topView.removeAllViews();
        moveCardToBottom(topView);
    }

    private void moveCardToBottom(SwipeCardLayout card) {
        // move to the bottom of the stack
        ViewGroup parent = (ViewGroup) card.getParent();
        // Re-adding the card at child index 0 draws it behind the others; the list is updated the
        // same way so index 0 stays the bottom card.
        if (parent != null) {
            parent.removeView(card);
            parent.addView(card, 0);
        }

        cardViews.remove(card);
        cardViews.add(0, card);
    }

    @Override
    public final SwipeCardLayout getTopView() {
        return cardViews.get(cardViews.size() - 1);
    }

    @Override
    public final SwipeCardLayout getCardView(int index) {
        return cardViews.get(index);
    }


    public final void layoutCards() {
        // First every card is reset to the shared offset with no rotation. Then each card is
        // placed by its index from the bottom, and the top card's final position is recorded.
        for (SwipeCardLayout cardView : cardViews) {
            cardView.resetPosition();
        }

        int indexFromBottom = cardViews.size() - 1;
        for (SwipeCardLayout cardView : cardViews)
            CardDeckHelper.placeCard(getContext(), getCardView(indexFromBottom), 1f, cardViews.size() - 1, indexFromBottom--);
        updateCardPosition();
    }
}
