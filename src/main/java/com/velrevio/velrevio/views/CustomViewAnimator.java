package com.velrevio.velrevio.views;

import android.content.Context;
import android.util.AttributeSet;

import com.velrevio.giphy.ui.views.CustomViewSwitcher;

/**
 * A ViewAnimator whose children can be shown by their view id (setDisplayedChildId).
 */
public class CustomViewAnimator extends CustomViewSwitcher {

    public CustomViewAnimator(Context context) {
        super(context);
    }

    public CustomViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
