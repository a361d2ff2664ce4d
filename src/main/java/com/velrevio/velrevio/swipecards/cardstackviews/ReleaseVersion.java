/*
 * Enumerates six release identifiers; each ordinal follows the declared order.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

enum ReleaseVersion {
    _2_0_0,
    _2_1_X,
    _2_2_X,
    _1_2_X,
    _1_1_X,
    _1_0_0
}
