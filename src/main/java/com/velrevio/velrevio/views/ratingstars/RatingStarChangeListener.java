/*
 * Callback that receives the number of stars highlighted after a tap.
 */
package com.velrevio.velrevio.views.ratingstars;

public interface RatingStarChangeListener {
    void onRatingChanged(int starRating);
}
