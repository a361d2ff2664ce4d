package com.velrevio.velrevio.swipecards.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ResultPayload;
import com.velrevio.velrevio.events.payloads.ResultReason;
import com.velrevio.velrevio.events.payloads.ToggleState;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackControl;
import com.velrevio.velrevio.ui.UiUtils;

import java.util.ArrayList;

/**
 * Drives every card animation for one CardStackControl; each method acts on whatever getTopView
 * returns at the moment it is called.
 */
public class CardAnimator {
    private CardStackControl cardStack;

    public CardAnimator(CardStackControl cardStack){
        this.cardStack = cardStack;
    }

    /**
     * Flings the top card off the screen.
     * Set hardware acceleration for the duration of the animation to improve performance.
     * Disable hardware acceleration at the end of the animation to save memory.
     * @param dX horizontal fling component
     * @param dY vertical fling component
     * @param listener animator listener executed at the end of animation
     */
    public final void flingTopCard(float dX, float dY, Animator.AnimatorListener listener) {

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animations = new ArrayList<>();

        // The card is captured once, so the end listener resets the layer on this card even if the
        // stack has changed by then.
        final View discardedCard = cardStack.getTopView();

        discardedCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // This is both the scale factor for the fling and the animation length in milliseconds.
        int flingSpeed = 320;

        // The fling is scaled by 320 / 50 = 6.4, so dX = 10 gives deltaX = 64.
        float deltaX = (dX * flingSpeed) / 50;
        float deltaY = (dY * flingSpeed) / 50;

        Context context = discardedCard.getContext();
        // Stretch short flings so the card travels at least the diagonal of screen width and card height.
        double deltaMagnitude = Math.sqrt(Math.pow(CardDimensions.getInstance().getScreenWidth(), 2) + Math.pow(CardDimensions.getInstance().getCardHeight(context), 2));
        double flingMagnitude = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));

        // Only short flings are stretched, and both axes take the same factor so the direction is
        // kept. With a 1800 px diagonal, a fling of (64, 48) has length 80 and becomes (1440,
        // 1080). Longer flings keep their own length.
        if (flingMagnitude < deltaMagnitude) {
            deltaX *= deltaMagnitude / flingMagnitude;
            deltaY *= deltaMagnitude / flingMagnitude;
        }

        animations.add(ObjectAnimator.ofFloat(discardedCard, "translationY", deltaY));
        animations.add(ObjectAnimator.ofFloat(discardedCard, "translationX", deltaX));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                discardedCard.setLayerType(View.LAYER_TYPE_NONE, null);

                // ToggleState(false) is posted only when a listener is given, and only after that
                // listener has run.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                    BusProvider.getBus().post(new ToggleState(false));
                }
            }
        });

        animatorSet.setDuration(flingSpeed);
        animatorSet.playTogether(animations);
        animatorSet.start();
    }

    /**
     * Flings the top card off the screen while rotating it from the source to the target rotation grade.
     * Set hardware acceleration for the duration of the animation to improve performance.
     * Disable hardware acceleration at the end of the animation to save memory.
     * @param dX horizontal fling component
     * @param dY vertical fling component
     * @param listener animator listener executed at the end of animation
     */
    public final void flingTopCardRotated(float dX, float dY, Animator.AnimatorListener listener) {

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animations = new ArrayList<>();

        final View discardedCard = cardStack.getTopView();
        Context context = discardedCard.getContext();

        discardedCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        int flingSpeed = 320;

        float deltaX = (dX * flingSpeed) / 50;
        float deltaY = (dY * flingSpeed) / 50;

        // Stretch short flings so the card travels at least the diagonal of screen width and card height.
        double deltaMagnitude = Math.sqrt(Math.pow(CardDimensions.getInstance().getScreenWidth(), 2) + Math.pow(CardDimensions.getInstance().getCardHeight(context), 2));
        double flingMagnitude = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));

        if (flingMagnitude < deltaMagnitude) {
            deltaX *= deltaMagnitude / flingMagnitude;
            deltaY *= deltaMagnitude / flingMagnitude;
        }

        // The rotation runs between two dimension resources over the same 320 ms as the
        // translation.
        animations.add(ObjectAnimator.ofFloat(discardedCard, "rotation", UiUtils.getResourceFloat(discardedCard.getContext(), R.dimen.basic_card_source_rotation_grade), UiUtils.getResourceFloat(discardedCard.getContext(), R.dimen.basic_card_target_rotation_grade)));
        animations.add(ObjectAnimator.ofFloat(discardedCard, "translationY", deltaY));
        animations.add(ObjectAnimator.ofFloat(discardedCard, "translationX", deltaX));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                discardedCard.setLayerType(View.LAYER_TYPE_NONE, null);
                // Unlike flingTopCard, this end handler posts no ToggleState.
                if (listener != null) listener.onAnimationEnd(animation);
            }
        });

        animatorSet.setDuration(flingSpeed);
        animatorSet.playTogether(animations);
        animatorSet.start();
    }

    /**
     * Animates the top card to return it to its original non-swiped position (top of stack).
     * Set hardware acceleration for duration of animation to improve performance.
     * Disable hardware acceleration at end of animation to save memory.
     * @param direction action name of the swipe direction, or null
     * @param reason reason the card was not discarded
     */
    public final void dismissTopCard(final String direction, final ResultReason reason) {

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animations = new ArrayList<>();

        final View currentView = cardStack.getTopView();
        final Context context = currentView.getContext();

        currentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The card goes back to the stack's resting offsets and loses any rotation from the drag.
        animations.add(ObjectAnimator.ofFloat(currentView, "translationY", CardDimensions.getInstance().getOffset()));
        animations.add(ObjectAnimator.ofFloat(currentView, "translationX", CardDimensions.getInstance().getSwipeOffset()));
        animations.add(ObjectAnimator.ofFloat(currentView, "rotation", 0));

        final RelativeLayout layout = (RelativeLayout) currentView.findViewById(R.id.rl_rate_layout);

        // The rate stamp fades out with the card. It is set to GONE only at the end, so the fade
        // stays visible.
        if (layout != null) {
            layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            animations.add(ObjectAnimator.ofFloat(layout, "alpha", 0.0f));
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Disable hardware acceleration again.
                currentView.setLayerType(View.LAYER_TYPE_NONE, null);
                if (layout != null) {
                    layout.setLayerType(View.LAYER_TYPE_NONE, null);
                    layout.setVisibility(View.GONE);
                }
                // ResultPayload is posted only after the card has settled, carrying the reason and
                // the optional action name passed in.
                BusProvider.getBus().post(new ResultPayload(true, reason, direction));
            }
        });

        // This is posted at once, before the return animation starts, while the result waits for
        // its end.
        BusProvider.getBus().post(new ToggleState(false));

        // Restore the deck of cards visually into its original reverse deck state.
        if (cardStack.hasBackCards()) {
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(3), "x", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_3rd_x_position)));
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(3), "y", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_3rd_y_position)));
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(2), "x", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_2nd_x_position)));
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(2), "y", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_2nd_y_position)));
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(1), "x", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_1st_x_position)));
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(1), "y", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_1st_y_position)));
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(0), "x", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_0th_x_position)));
            animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(0), "y", UiUtils.getResourceFloat(context, R.dimen.reverse_deck_of_card_card_0th_y_position)));
        }

        // playTogether reads the list when it is called, so the deck animations above must be
        // added before this line.
        animatorSet.playTogether(animations);
        animatorSet.setDuration(320);
        animatorSet.start();
    }

    /**
     * Calculates new rotation of top card based on coordinates when the card is moved.
     * The rotation angle is determined from the move's Y distance relative to the drag limit,
     * its sign from the horizontal direction, and it is damped near the horizontal origin.
     * @param view          top card view
     * @param deltaX        distance card is moved horizontally
     * @param deltaY        distance card is moved vertically
     * @return              angle of rotation that is calculated based on the deltaX and deltaY
     */
    private float computeRotation(View view, float deltaX, float deltaY) {
        Context context = view.getContext();

        float centerScreenWidth = view.getX() + CardDimensions.getInstance().getScreenWidth() / 2;
        double yRatio = (deltaY / CardDimensions.getInstance().getDragLimit(context, centerScreenWidth));
        // The angle is atan(deltaY / dragLimit) in degrees, so moving exactly the drag limit gives
        // 45°.
        double degree = (Math.atan(yRatio) * 180) / Math.PI;

        // Dragging right turns the card the opposite way from dragging left.
        if (deltaX > 0) degree *= -1;

        // Dampen the rotation while the card is close to its horizontal origin.
        int deltaAbs = Math.abs((int) deltaX);
        // Below 100 px of horizontal movement the angle is scaled linearly: deltaX = 50 halves it
        // and deltaX = 0 removes it.
        if (deltaAbs <100) degree *= deltaAbs / 100f;

        return (float) degree;
    }

    /**
     * Moves and rotates the top card while it is dragged and updates its rate stamp.
     * Enables hardware acceleration on the top card.
     * @param deltaX total distance card is moved horizontally
     * @param deltaY total distance card is moved vertically
     * @param direction swipe direction (1: up, 0: down)
     */
    public final void moveTopCard(float deltaX, float deltaY, int direction) {

        View topCard = cardStack.getTopView();
        topCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // When the stack is empty, the lower cards move into their drag positions; restoreDeck
        // runs this at most once per direction at a time.
        if (cardStack.hasBackCards()){
            restoreDeck(topCard.getContext(), direction);
        }

        // The pivot is the card centre, so the rotation below turns the card about its middle.
        topCard.setPivotX(topCard.getMeasuredWidth() / 2);
        topCard.setPivotY(topCard.getMeasuredHeight() / 2);
        // setX and setY place the card's edges at the drag deltas themselves, not offset from its
        // current place.
        topCard.setY(deltaY);
        topCard.setX(deltaX);

        float rotation = computeRotation(topCard, deltaX, deltaY);
        topCard.setRotation(rotation);

        int deltaAbs = Math.abs((int) deltaY);
        float alpha = 1.0F;
        // The stamp fades in over the first 200 px of vertical drag: deltaY = 100 gives alpha 0.5,
        // and 200 or more gives 1.
        if (deltaAbs < 200){
            alpha = deltaAbs / 200f;
        }

        updateStamp(topCard, alpha, direction);
    }

    public final void showLikeStamp() {
        View topCard = cardStack.getTopView();
        updateStamp(topCard, 1f, 1);
    }

    public final void showPassStamp() {
        View topCard = cardStack.getTopView();
        updateStamp(topCard, 1f, 0);
    }

    public final void showDateRequestStamp() {
        View topCard = cardStack.getTopView();
        // This takes the like branch, but with the date request artwork and background.
        applyStamp(topCard, 1f, 1, true);
    }

    private final void updateStamp(View topCard, float alpha, int direction) {
        applyStamp(topCard, alpha, direction, false);
    }

    // direction 1 shows the like stamp, 0 the pass stamp, anything else hides both
    private final void applyStamp(View topCard, float alpha, int direction, boolean isDateRequest) {
        // If the card or its rate layout is missing, the stamp is left untouched.
        if(topCard == null){
            return;
        }

        RelativeLayout rate = (RelativeLayout) topCard.findViewById(R.id.rl_rate_layout);
        if(rate == null){
            return;
        }
        ImageView like = (ImageView) rate.findViewById(R.id.iv_like_stamp);
        ImageView reject = (ImageView) rate.findViewById(R.id.iv_pass_stamp);

        rate.setVisibility(View.VISIBLE);

        if (direction == 1){
            reject.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topCard.getLayoutParams();
            // -1 is RelativeLayout.TRUE, so the card is centred in its parent. setLayoutParams
            // applies the new rule.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            topCard.setLayoutParams(params);

            if (isDateRequest){
                like.setImageResource(R.drawable.ic_date_request);
                rate.setBackgroundResource(R.drawable.bg_gradient_pink);
            }
            else{
                like.setImageResource(R.drawable.ic_like);
                rate.setBackgroundResource(R.drawable.bg_border_solid_white_opaque);
            }

            like.setVisibility(View.VISIBLE);
        }
        else if (direction == 0){
            like.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topCard.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            topCard.setLayoutParams(params);

            reject.setVisibility(View.VISIBLE);
            rate.setBackgroundResource(R.drawable.bg_border_solid_border_opaque);
        }
        else{
            rate.setVisibility(View.GONE);
            like.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
            // Hiding the stamp also forces its alpha to 0, whatever value was passed in.
            alpha = 0.0F;
        }
        CardDeckHelper.setCardAlpha(rate, alpha);
    }

    /**
     * Moves the cards below the top card into their drag positions, once per drag direction.
     * @param context to obtain the dimension values of all x and y positions of cards in memory.
     * @param direction swipe direction (1: up, 0: down)
     */
    private void restoreDeck(Context context, int direction){
        // The isAnimating flag guards upward drags and isPaused guards downward ones. While a flag
        // is set, later calls for that direction return at once, so each run starts a single
        // animation.
        if (direction == 1 && !CardDimensions.getInstance().isAnimating())
            CardDimensions.getInstance().setAnimating(true);
        else if (direction == 0 && !CardDimensions.getInstance().isPaused())
            CardDimensions.getInstance().setPaused(true);
        else
            return;

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animations = new ArrayList<>();

        animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(2), "x", UiUtils.getResourceFloat(context, R.dimen.drag_deck_of_card_card_2nd_x_position)));
        animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(2), "y", UiUtils.getResourceFloat(context, R.dimen.drag_deck_of_card_card_2nd_y_position)));
        animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(1), "x", UiUtils.getResourceFloat(context, R.dimen.drag_deck_of_card_card_1st_x_position)));
        animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(1), "y", UiUtils.getResourceFloat(context, R.dimen.drag_deck_of_card_card_1st_y_position)));
        animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(0), "x", UiUtils.getResourceFloat(context, R.dimen.drag_deck_of_card_card_0th_x_position)));
        animations.add(ObjectAnimator.ofFloat(cardStack.getCardView(0), "y", UiUtils.getResourceFloat(context, R.dimen.drag_deck_of_card_card_0th_y_position)));

        // The bottom card is hidden and straightened immediately rather than animated.
        cardStack.getCardView(0).setAlpha(0.0F);
        cardStack.getCardView(0).setRotation(0);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag on end lets the next drag in that direction move the deck
                // again.
                if (direction == 1)
                    CardDimensions.getInstance().setAnimating(false);
                else
                    CardDimensions.getInstance().setPaused(false);
            }
        });
        animatorSet.playTogether(animations);
        animatorSet.start();
    }
}
