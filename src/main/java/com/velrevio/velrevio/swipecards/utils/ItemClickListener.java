/*
 * Receives the child view under a single tap and its position, as reported by
 * RecyclerTouchListener.
 */
package com.velrevio.velrevio.swipecards.utils;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);

}
