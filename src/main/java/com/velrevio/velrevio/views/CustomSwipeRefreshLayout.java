package com.velrevio.velrevio.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A subclass of {@link SwipeRefreshLayout} that ignores exceptions thrown
 * while checking whether the child can scroll up.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // A failed check reports false, so a pull can start a refresh.
        boolean canScrollUp = false;
        try {
            canScrollUp = super.canChildScrollUp();
        } catch (Exception e) {
            /* ignored: the child is then reported as not able to scroll up */
        }
        return canScrollUp;
    }

}
