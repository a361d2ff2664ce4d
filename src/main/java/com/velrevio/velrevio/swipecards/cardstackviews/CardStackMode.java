package com.velrevio.velrevio.swipecards.cardstackviews;

/**
 * CardStackMode Enumeration: PAGER, GRID
 */

enum CardStackMode {
    /**
     * Package-private; visible only inside cardstackviews.
     */
    PAGER,
    GRID
}
