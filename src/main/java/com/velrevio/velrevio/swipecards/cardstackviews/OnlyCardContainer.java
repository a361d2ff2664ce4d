/*
 * Holds a single card view that shows one given profile fragment, with no stack behind it. init
 * creates the card, an animator and a drag handler that starts disabled, then places the fragment
 * into the card. Swipes only animate the card away and post a ResultPayload; no queue or swipe
 * record is changed here. Whether a discard is allowed depends only on dating mode, and
 * showCardMessage dismisses the card through the animator with a message and reason.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ResultPayload;
import com.velrevio.velrevio.events.payloads.ResultReason;
import com.velrevio.velrevio.swipecards.gesture.CardAnimator;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;
import com.velrevio.velrevio.swipecards.gesture.SwipeDecider;
import com.velrevio.velrevio.swipecards.gesture.SwipeGestureHandler;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.UiUtils;

import java.util.Random;

/**
 * Container that shows a single card with its profile fragment.
 */
public class OnlyCardContainer extends RelativeLayout implements CardStackControl {

    private CardAnimator swipeController;

    private SwipeCardLayout cardView;

    private CardStackFragment profileFragment;

    private FragmentManager fragmentManager;

    private boolean initialized;

    public OnlyCardContainer(Context context) {
        super(context);
    }

    public OnlyCardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final SwipeDecider swipeRecorder = new SwipeDecider();

    /**
     * Runs once per instance. The card must exist before the drag handler is attached to it and
     * before the fragment is placed, because the fragment goes into the container with the card's
     * id.
     */
    public final void init(FragmentManager fm, CardStackFragment profileFragment) {
        if (!initialized) {

            initialized = true;
            this.fragmentManager = fm;
            this.profileFragment = profileFragment;
            createCardView();
            swipeController = new CardAnimator(this);

            createDragGesture();


            bindFragment();
        }
    }

    @Override
    public boolean hasBackCards() {
        // There are no cards behind this one, unlike in the four-card stack.
        return false;
    }

    @Override
    public void swipeTopView(float directionX, float directionY, final int action, final boolean withLike) {
        // After the fling only the result payload is posted; the card is neither recycled nor
        // rebound.
        swipeController.flingTopCard(directionX, directionY, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                BusProvider.getBus().post(new ResultPayload(false, CardDeckHelper.getActionName(action)));
            }
        });
    }

    @Override
    public SwipeCardLayout getTopView() {
        return cardView;
    }

    @Override
    public SwipeCardLayout getCardView(int index) {
        // always return the top card
        return index > 0 ? null : getTopView();
    }

    @Override
    public boolean removeCardView(SwipeCardLayout cardView) {
        // The card argument is ignored; a discard is allowed only while dating mode is enabled.
        return UiUtils.isDatingModeEnabled();
    }


    private void createCardView() {
        // The null check keeps the layout from getting a second card view.
        if (this.cardView == null) {
            cardView = new SwipeCardLayout(getContext());
            cardView.setId((new Random()).nextInt(999999));
            addView(cardView);
        }
    }

    private void createDragGesture() {

        if (cardView != null) {
            SwipeGestureHandler cardDragGesture = new SwipeGestureHandler(swipeController, this, swipeRecorder);
            // The handler is attached but starts disabled, so dragging does not move the card.
            cardDragGesture.disable();
            cardView.setCardDragGesture(cardDragGesture);
        }

    }

    private void bindFragment() {
        if (profileFragment != null && cardView != null) {

            NavigationUtils.replaceFragment(fragmentManager, cardView.getId(), profileFragment, profileFragment.fragmentTagPrefix);
        }
    }

    public void showCardMessage(String message, ResultReason reason) {
        // Does nothing when init has not created the animator yet.
        if (swipeController != null)
            swipeController.dismissTopCard(message, reason);
    }
}
