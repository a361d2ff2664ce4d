package com.velrevio.velrevio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * A ViewAnimator whose children can be shown by their view id.
 */
public class CustomViewAnimator extends ViewAnimator {

    public CustomViewAnimator(Context context) {
        super(context);
    }

    public CustomViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An id that no direct child has leaves the display as it is.
     */
    public void setDisplayedChildId(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                if (getDisplayedChild() != i) {
                    setDisplayedChild(i);
                }
                return;
            }
        }
    }
}
