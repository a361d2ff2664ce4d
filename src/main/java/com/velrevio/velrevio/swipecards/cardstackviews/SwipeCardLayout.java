/*
 * A card container that decides which touch events it takes from its children and hands the ones
 * it handles to a swipe gesture handler. It also stores which discard directions are allowed and
 * the reason to report when one is refused. The stack containers set the handler on the top card
 * and set or reset the discard options when they bind content, and the shared CardDeckHelper flag
 * blocks all touch handling while animations are disabled.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.payloads.ResultReason;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;
import com.velrevio.velrevio.swipecards.gesture.SwipeGestureHandler;

/**
 * Card layout that hands its drag gestures to a gesture handler and
 * keeps track of which discard directions are enabled.
 */

public class SwipeCardLayout extends RelativeLayout {
    private SwipeGestureHandler dragGesture;
    /**
     * The minimum amount by which the vertical move must exceed the horizontal move, in the same
     * pixel units as MotionEvent coordinates.
     */
    private final float touchSlop = 5;
    /**
     * The previous touch point; it is updated on each move, so the comparison uses the step since
     * the last event rather than the total drag.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * The point where the gesture started, used to tell a tap when the finger lifts.
     */
    private float startX = 0;
    private float startY = 0;
    /**
     * Both directions start enabled with no reason, the same state resetDiscardOptions restores.
     */
    private boolean topCardDiscardEnabled = true;
    private boolean bottomCardDiscardEnabled = true;
    private ResultReason discardReason;

    public SwipeCardLayout(Context context) {
        super(context);
    }

    public final void setCardDragGesture(SwipeGestureHandler dragGesture) {
        this.dragGesture = dragGesture;
    }

    /**
     * Intercepts moves that are more vertical than horizontal by more than the touch slop;
     * taps are left to the children.
     **/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean dispatch = true;

        // With no handler attached, the method returns true and intercepts every event.
        if (dragGesture != null) {
            if (!CardDeckHelper.isAnimationAllowed()) {
               // While animations are off, events are not intercepted, so the children keep
               // receiving them.
               return false;
            }

            boolean isTap = false;

            final int action = event.getAction() & MotionEvent.ACTION_MASK;

            // Starts from the default decision; only ACTION_MOVE replaces it.
            boolean intercept = super.onInterceptTouchEvent(event);

            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                    downX = downY = 0;
                    isTap = false;
                    break;

                case MotionEvent.ACTION_UP:
                    isTap = VelrevioUtils.isWithinTapSlop(startX, event.getX(), startY, event.getY());

                    downX = downY = 0;
                    break;

                case MotionEvent.ACTION_DOWN:
                    downX = startX = event.getX();
                    downY = startY = event.getY();
                    isTap = false;

                    // The handler gets each down event here, because the children may consume the
                    // rest of the gesture.
                    dragGesture.onTouchDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();

                    float currentMoveX = Math.abs(moveX - downX);
                    float currentMoveY = Math.abs(moveY - downY);
                    // For example, a move of 3 horizontally and 10 vertically gives 7, which is
                    // more than the slop of 5, so the event is intercepted; a move of 10
                    // horizontally and 3 vertically gives -7 and is not intercepted.
                    float check = currentMoveY - currentMoveX;

                    intercept = check > touchSlop;

                    downX = moveX;
                    downY = moveY;
                    break;
            }

            // A tap or a move that is not intercepted is left to the children.
            if (isTap || !intercept) {
                dispatch = false;
            }
        }

        return dispatch;
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Events reach this card's own handling only after interception or when no child consumed
        // them.
        if (dragGesture != null && CardDeckHelper.isAnimationAllowed()) {
            dragGesture.onTouchEvent(event);
        }

        // The return value follows the animation flag alone: events are consumed while animations
        // are allowed, whether or not a handler is attached.
        return CardDeckHelper.isAnimationAllowed();
    }

    /**
     * The top flag holds the like permission and the bottom flag the pass permission; the reason
     * is what the containers report when a discard is refused.
     */
    public void setDiscardOptions(boolean allowLike, boolean allowPass, ResultReason reason){
        setTopCardDiscardEnabled(allowLike);
        setBottomCardDiscardEnabled(allowPass);
        setDisableDiscardReason(reason);
    }

    private void setTopCardDiscardEnabled(boolean enabled){
        topCardDiscardEnabled = enabled;
    }

    private void setBottomCardDiscardEnabled(boolean enabled){
        bottomCardDiscardEnabled = enabled;
    }

    private void setDisableDiscardReason(ResultReason reason){
        discardReason = reason;
    }

    public boolean isTopCardDiscardEnabled() {
        return topCardDiscardEnabled;
    }

    public boolean isBottomCardDiscardEnabled() {
        return bottomCardDiscardEnabled;
    }

    public ResultReason getDisableDiscardReason() {
        return discardReason;
    }

    public void resetPosition() {
        // The vertical offset is the shared value from CardDimensions, which the stack container
        // updates from its top card.
        setY(CardDimensions.getInstance().getOffset());
        setX(0);
        setRotation(0);
    }

    public void resetDiscardOptions(){
        topCardDiscardEnabled = true;
        bottomCardDiscardEnabled = true;
        discardReason = null;
    }
}
