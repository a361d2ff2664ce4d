package com.velrevio.velrevio.swipecards.gesture;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ResultReason;
import com.velrevio.velrevio.events.payloads.ToggleState;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackControl;
import com.velrevio.velrevio.swipecards.cardstackviews.SwipeCardLayout;

/**
 * Turns raw touch events into drag, return and swipe actions on the top card. Direction codes are
 * 1 for up and 0 for down throughout.
 */
public class SwipeGestureHandler {

    private SwipeDecider decider;
    CardStackControl cardStack;
    CardAnimator animator;

    // Touch event handling
    private float downX;
    private float downY;
    /**
     * This is set by the first move and cleared on release, so a release without any move does
     * nothing.
     */
    private boolean dragging = false;
    /**
     * This only decides whether confirmation dialogs are shown, not whether dragging works.
     */
    private boolean enabled = true;

    /**
     * Data of touch events
     */
    private float lastDeltaX;
    private float lastDeltaY;
    private long lastEventTime;
    /**
     * Horizontal velocity in pixels per millisecond
     */
    float velocityX;
    /**
     * Vertical velocity in pixels per millisecond
     */
    float velocityY;

    /**
     * Stores the anchor point used to determine the direction of a drag or swipe.
     */
    private float anchorY;

    /**
     * Stores the last drag Y position
     */
    private float lastSwipeY = -1.0f;

    /**
     * Stores the direction of the last drag
     */
    private int lastDirection = -1;

    /**
     * Constructs a SwipeGestureHandler that turns touch events into card animations and swipes.
     * @param animator will be used to make all animations in the cards/SwipeCardLayout.
     */
    public SwipeGestureHandler(CardAnimator animator, CardStackControl cardStack, SwipeDecider decider) {
        this.animator = animator;
        this.cardStack = cardStack;
        this.decider = decider;
    }

    /**
     * Is the new movement different from the previous one.
     * @param deltaX the new touch X movement
     * @param deltaY the new touch Y movement
     */
    private boolean isDirectionChanged(float deltaX, float deltaY) {
        // Zero counts as not positive, so a delta dropping from 3 to 0 counts as a change.
        return (lastDeltaX > 0) != (deltaX > 0) || (lastDeltaY > 0) != (deltaY > 0);
    }

    /**
     * Check if the top card can be removed after it is rejected/accepted.
     * @param topCard is the card to be removed from the stack of cards.
     * @param direction is the code of the swipe direction (1: up, 0: down).
     * @return true if the topCard exists, the stack lets it go and discarding in this direction is enabled.
     */
    private boolean canDismiss(SwipeCardLayout topCard, int direction) {
        // removeCardView only asks the stack whether the card may go; it removes nothing. It is
        // asked only when cardStack is non-null.
        return topCard != null && (cardStack == null || cardStack.removeCardView(topCard)) &&
                (direction == 1 && topCard.isTopCardDiscardEnabled() ||
                        direction == 0 && topCard.isBottomCardDiscardEnabled());
    }

    /**
     * Handle all touch events during dragging the top card.
     * @param event made when the card is moved and when the finger is lifted from the card.
     */
    public final void onTouchEvent(MotionEvent event) {
        final float rawX = event.getRawX();
        final float rawY = event.getRawY();
        // Deltas are measured from the down point, so they give the whole drag, not the step since
        // the last event.
        float deltaX = rawX - downX;
        float deltaY = rawY - downY;

        // This direction comes from the whole drag; the anchored direction used below can differ
        // after a reversal.
        int swipeDirection = CardDeckHelper.getSwipeDirection(deltaY);

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_MOVE: {
                dragging = true;
                BusProvider.getBus().post(new ToggleState(true));

                trackVelocity(deltaX, deltaY);

                // This local shadows the anchorY field. It holds the last point where more than 10
                // px of vertical movement was seen, or the down point at first.
                float anchorY = lastSwipeY != -1.0f ? lastSwipeY : downY;
                float moveY = rawY - anchorY;

                // Check if a new direction has been initiated
                if(Math.abs(moveY) > 10.0f){
                    int swipeDirection2 = CardDeckHelper.getSwipeDirection(anchorY, rawY);

                    // Move the anchor when the drag reverses its direction
                    if(lastDirection != -1 && lastDirection != swipeDirection2){
                        setAnchorY(rawY);
                    }

                    // This is recorded on the first step as well, so the anchor moves only on a
                    // later reversal.
                    lastDirection = swipeDirection2;
                    lastSwipeY = rawY;
                }

                animator.moveTopCard(deltaX, deltaY, swipeDirection);
            }
            break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    trackVelocity(deltaX, deltaY);

                    SwipeCardLayout topCard = cardStack.getTopView();
                    // The release direction is measured from the anchorY field, which is the point
                    // of the last reversal.
                    int swipeDirection2 = CardDeckHelper.getSwipeDirection(anchorY, rawY);
                    // Both directions must agree and the total vertical drag must exceed 200 px;
                    // otherwise the card returns with INSUFFICIENT_GESTURE.
                    boolean directionMatch = swipeDirection2 == swipeDirection && decider.isBeyondThreshold(deltaY);
                    // canDismiss runs on every dragged release, whatever directionMatch is.
                    boolean dismissable = canDismiss(topCard, swipeDirection2);

                    if (directionMatch && dismissable) {
                        dispatchSwipe(swipeDirection2, directionMatch, dismissable);
                    } else {
                        ResultReason reason;
                        if (!directionMatch) {
                            reason = ResultReason.INSUFFICIENT_GESTURE;
                        } else if (topCard != null) {
                            reason = topCard.getDisableDiscardReason();
                        } else {
                            reason = null;
                        }

                        // The action name is passed only when the gesture was valid but the card
                        // refused the discard.
                        animator.dismissTopCard(directionMatch && !dismissable ? CardDeckHelper.getActionName(swipeDirection2) : null, reason);
                    }
                }
                // State is cleared on every release, dragged or not, so the next drag starts with
                // fresh velocity and direction.
                dragging = false;
                resetDragState();

                lastDirection = -1;
                lastSwipeY = -1.0f;
            break;
        }
    }

    /**
     * Resets the touch data tracked to prepare a new card drag/swipe.
     */
    private void resetDragState(){
        lastDeltaX = 0.0f;
        lastDeltaY = 0.0f;
        lastEventTime = 0;
        velocityX = 0.0f;
        velocityY = 0.0f;
    }

    /**
     * Handle the touch when it is first made on the screen.
     * @param event made when the card is first touched.
     */
    public final void onTouchDown(MotionEvent event){
        downX = event.getRawX();
        downY = event.getRawY();
        anchorY = downY;
    }

    /**
     * Tracks the drag velocity as a moving average that weights the newest sample most.
     * @param deltaX distance card was moved horizontally
     * @param deltaY distance card was moved vertically
     */
    private void trackVelocity(float deltaX, float deltaY) {
        long currentTime = System.currentTimeMillis();
        float deltaTime = currentTime - lastEventTime;
        // Events within the same millisecond are skipped, which also keeps the division below away
        // from zero.
        if (deltaTime <= 0) {
            return;
        }

        // reset values if the movement changes its direction
        if (isDirectionChanged(deltaX, deltaY)) {
            // resetDragState zeroes the averages, so the first sample after a reversal is taken as
            // is.
            resetDragState();
        }

        final float velocityXSample = deltaX / deltaTime;
        final float velocityYSample = deltaY / deltaTime;

        // moving average
        if (velocityX != 0) {
            // New samples weigh 0.8, so an average of 2 and a sample of 1 give 1.2. A zero average
            // takes the sample unchanged.
            velocityX = velocityXSample * 0.8f + velocityX * 0.2f;
        } else {
            velocityX = velocityXSample;
        }

        if (velocityY != 0) {
            velocityY = velocityYSample * 0.8f + velocityY * 0.2f;
        } else {
            velocityY = velocityYSample;
        }

        lastEventTime = currentTime;
        lastDeltaX = deltaX;
        lastDeltaY = deltaY;
    }

    /**
     * Set a new and clean anchor point to determine if the new direction is different or not.
     * @param y is the down anchor in the Y direction.
     */
    public final void setAnchorY(float y){
        anchorY = y;
    }

    /**
     * Swipes the top card away in the given direction, asking for confirmation first
     * unless the warning is disabled or was already shown.
     * @param direction the swipe direction (1: up, 0: down).
     * @param directionMatch whether the release direction matches the drag direction and passes the threshold.
     * @param dismissable whether the top card can be dismissed.
     */
    public void dispatchSwipe(final int direction, final boolean directionMatch, final boolean dismissable) {
        // The dialogs use the context held by SessionManager, not a view's context.
        final Context context = SessionManager.getInstance().getContext();

        switch (direction) {
            case 1:
                // With confirmations disabled the swipe happens at once; otherwise
                // consumeSwipeUpWarning decides whether the dialog is skipped.
                if (!enabled || AppPreferences.consumeSwipeUpWarning()) {
                    cardStack.swipeTopView(velocityX, velocityY, direction, true);
                } else {
                    Dialogs.showAlertDialog(context, context.getString(R.string.dialog_confirm_like_gesture_title, SessionManager.getInstance().getNextProfile().getName()),
                            context.getString(R.string.dialog_confirm_like_gesture_message), context.getString(R.string.button_interested_in), context.getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The callbacks read velocityX and velocityY when clicked, not
                                    // when the dialog opened.
                                    cardStack.swipeTopView(velocityX, velocityY, direction, true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Cancelling returns the card with FIRST_SWIPE_TUTORIAL. From
                                    // onTouchEvent both flags are true, so the direction passed
                                    // here is null.
                                    animator.dismissTopCard(directionMatch && !dismissable ? CardDeckHelper.getActionName(direction) : null, ResultReason.FIRST_SWIPE_TUTORIAL);
                                }
                            });
                }
            break;
            case 0:
                // This follows the same flow as the upward case, using the pass texts and
                // consumeSwipeDownWarning.
                if (!enabled || AppPreferences.consumeSwipeDownWarning()) {
                    cardStack.swipeTopView(velocityX, velocityY, direction, true);
                } else {
                    Dialogs.showAlertDialog(context, context.getString(R.string.dialog_confirm_pass_gesture_title, SessionManager.getInstance().getNextProfile().getName()),
                            context.getString(R.string.dialog_confirm_pass_gesture_message), context.getString(R.string.button_not_interested_in), context.getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cardStack.swipeTopView(velocityX, velocityY, direction, true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    animator.dismissTopCard(directionMatch && !dismissable ? CardDeckHelper.getActionName(direction) : null, ResultReason.FIRST_SWIPE_TUTORIAL);
                                }
                            });
                }
            break;
        }
    }

    /**
     * Disables the confirmation dialogs for swipe gestures.
     */
    public void disable(){
        // Nothing on this class sets the flag back, so the dialogs stay off for this instance.
        enabled = false;
    }
}
