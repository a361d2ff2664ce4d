package com.velrevio.velrevio.swipecards.gesture;

import android.content.Context;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.UiUtils;

public class CardDeckHelper {

    /**
     * Indexed by the getSwipeDirection result, this gives the sign of the delta: +1 for a positive
     * delta, -1 for zero or negative.
     */
    public static final int[] directions = new int[2];
    static {
        directions[0] = 1;
        directions[1] = -1;
    }

    /**
     * These static flags are shared by every caller in the process. They are not tied to any
     * single deck.
     */
    private static boolean animationsEnabled = true;
    private static boolean interactive = true;

    /**
     * Calculate current swipe direction number.
     *
     * @param initialPosition  position where the swipe started
     * @param finalPosition    current position of the swipe
     * @return 0 when the position grew, 1 otherwise (see {@link #getActionName(int)})
     */
    public static int getSwipeDirection(float initialPosition, float finalPosition) {
        return getSwipeDirection(finalPosition - initialPosition);
    }

    /**
     * Calculate current swipe direction number.
     *
     * @param translationDelta  current delta
     * @return 0 for a positive delta, 1 otherwise (see {@link #getActionName(int)})
     */
    public static int getSwipeDirection(float translationDelta) {
        // A zero delta counts as 1, the same as a negative delta, so getActionName reports "flirt"
        // for it.
        return (translationDelta > 0) ? 0 : 1;
    }


    /**
     * For example, userId "abc" and position 2 give "transition:IMAGE_abc_2".
     */
    public static String getTransitionName(String userId, int position) {
        StringBuilder sb = new StringBuilder("transition:");
        sb.append("IMAGE");
        sb.append("_").append(userId);
        sb.append("_").append(String.valueOf(position));
        return sb.toString();
    }


    /**
     * Places card on position, which represents exactly one of the first four items from the top of the list of swipe cards.
     *
     * @param context       used to resolve the deck position dimensions
     * @param cardView      card to place, ignored when null
     * @param alpha         alpha to apply (position 0 always gets 0)
     * @param yDisplacement not used
     * @param position      deck position, 0 to 3
     */
    public static void placeCard(Context context, View cardView, float alpha, int yDisplacement, int position) {
        if (cardView != null) {
            int left = 0;
            int top = 0;

            // A position outside 0 to 3 leaves left and top at 0. The card is then placed at the
            // origin with the given alpha.
            switch (position) {
                //top card
                case 0:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_60);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_0);
                    // The top slot overrides the alpha argument, so a card placed at position 0 is
                    // always invisible.
                    alpha = 0.0f;
                    break;
                //top card + 1
                case 1:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_40);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_24);
                    break;
                //top card + 2
                case 2:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_20);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_12);
                    break;
                //top card + 3
                case 3:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_0);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_0);
                    break;
            }

            cardView.setX(left);
            cardView.setY(top);
            cardView.setAlpha(alpha);
            cardView.setRotation(0f);
            cardView.requestLayout();
        }
    }

    /**
     * Places card on position, which represents our new card when the first one in the stack is flirted/passed
     * @param context       used to resolve the deck position dimensions
     * @param cardView      card to place, ignored when null
     * @param alpha         alpha to apply
     * @param yDisplacement not used
     * @param position      deck position, 0 to 3
     */
    public static void placeNextCard(Context context, View cardView, float alpha, int yDisplacement, int position) {
        if (cardView != null) {
            int left = 0;
            int top = 0;
            // Each position here gets the coordinates placeCard uses for the next position down.
            // Position 3 reuses the back slot of position 2. Unlike placeCard, position 0 keeps
            // the given alpha.
            switch (position) {
                //top card + 1
                case 0:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_40);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_24);
                    break;
                //top card + 2
                case 1:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_20);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_12);
                    break;
                //top card + 3
                case 2:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_0);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_0);
                    break;
                //top card + 4
                case 3:
                    left = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_0);
                    top = (int) UiUtils.getResourceFloat(context, R.dimen.card_deck_position_0);
                    break;
            }

            cardView.setX(left);
            cardView.setY(top);
            cardView.setAlpha(alpha);
            cardView.setRotation(0f);
            cardView.requestLayout();
        }
    }


    public static void setCardAlpha(View cardView, float alpha) {
        if(cardView != null) {
            cardView.setAlpha(alpha);
        }
    }

    public static void setAnimationsEnabled(boolean flag) {
        animationsEnabled = flag;
    }

    public static boolean isAnimationAllowed() {
        // Both the flag and dating mode are required. Disabling either one blocks animations.
        return animationsEnabled && UiUtils.isDatingModeEnabled();
    }

    public static void setInteractive(boolean flag) {
        interactive = flag;
    }

    public static boolean isInteractive() {
        return interactive;
    }

    /**
     * Maps the getSwipeDirection result to a name: 0 is "pass" and 1 is "flirt". Any other value
     * returns null.
     */
    public static String getActionName(int action) {
        String result = null;
        switch (action) {
            case 0:
                result = "pass";
                break;
            case 1:
                result = "flirt";
                break;
        }
        return result;
    }
}
