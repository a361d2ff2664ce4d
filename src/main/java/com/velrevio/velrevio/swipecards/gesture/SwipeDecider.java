package com.velrevio.velrevio.swipecards.gesture;

import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.session.SessionManager;

public class SwipeDecider {

    /**
     * Determines whether the card is moved beyond the swiping threshold or not.
     * @param dY vertical distance the card was moved
     */
    public boolean isBeyondThreshold(float dY) {
        // The test is strictly greater than 200 px in either direction: -201 passes and 200 does
        // not.
        return Math.abs(dY) > 200;
    }

    /**
     * Call queue manager to process rejected or accepted profile.
     * @param profile the profile of the person that is either rejected/accepted, based on the direction of swipe.
     * @param direction the swipe direction (1: up, 0: down).
     */
    public void applySwipe(Profile profile, int direction) {
        if (profile != null) {
            switch (direction) {
                case 1:
                    SessionManager.getInstance().getRateQueue().like(profile); // Process liked profile.
                    break;
                case 0:
                    SessionManager.getInstance().getRateQueue().pass(profile); // Process rejected profile.
                    break;
            }
            // The profile leaves the profile queue for any direction, even one that rated nothing.
            // A null profile is ignored.
            SessionManager.getInstance().getProfileQueue().remove(profile);
        }
    }
}
