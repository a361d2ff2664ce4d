/*
 * LinearLayout that opens and closes by animating its layout height between 0 and a height
 * measured when it is attached. The expanded flag, read from XML, decides the starting state.
 * toggle runs a ValueAnimator whose end callback writes the final height, sets visibility, updates
 * expanded and then tells the BooleanListener. collapse closes the view at once, without
 * animation. The animating flag turns any call that arrives mid-animation into a no-op.
 */
package com.velrevio.velrevio.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.ui.ViewUtils;

/**
 * class: ExpandableLinearLayout
 * Linear Layout that is expandable or collapseable.
 */
public class ExpandableLinearLayout extends LinearLayout {
    /**
     * Package-private state shared with the animator callbacks; expanded changes only at animation
     * end or in collapse.
     */
    boolean expanded, animating;
    /**
     * Target height used when opening, taken from ViewUtils.measureHeight on attach.
     */
    private int collapsedHeight;
    private BooleanListener toggleListener;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Read provided configuration attributes for the view and apply them.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.ExpandableLinearLayout, 0, 0);
        try {
            // Index 0 of AppStyleables.ExpandableLinearLayout; when the attribute is absent the
            // view starts closed.
            expanded = typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        collapsedHeight = ViewUtils.measureHeight(this);
        if (expanded) {
            setVisibility(VISIBLE);
        } else {
            // collapse() acts only when expanded is true, so a layout declared collapsed is
            // hidden and resized here directly.
            setVisibility(GONE);
            getLayoutParams().height = 0;
            requestLayout();
        }
    }

    public void toggle() {
        // When expanded this shrinks the view to 0 via animateExpand; otherwise it grows the view
        // to collapsedHeight via animateCollapse.
        if (expanded) {
            animateExpand();
        } else {
            animateCollapse();
        }
    }

    public void collapse() {
        // Ignored while an animation runs, so the animator's end callback stays the only writer of
        // the final height.
        if (expanded && !animating) {
            setVisibility(GONE);
            getLayoutParams().height = 0;
            requestLayout();
            expanded = false;

            notifyToggled();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setToggleListener(BooleanListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    private void animateExpand() {
        // Starts from the current measured height, for example 300px, and ends at 0, leaving the
        // view GONE with expanded false.
        startAnimation(createAnimator(getMeasuredHeight(), 0));
    }

    private void animateCollapse() {
        // Runs from 0 to collapsedHeight, for example 0 to 300px; at the end the height is 300 and
        // expanded becomes true.
        startAnimation(createAnimator(0, collapsedHeight));
    }

    private void startAnimation(Animator animator) {
        if (!animating) {
            animating = true;
            animator.start();
        }
    }

    private Animator createAnimator(int from, final int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // A hardware layer is used while the height animates and is dropped again in
        // onAnimationEnd.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the interpolated height into the layout params and requests
                // layout so the parent measures again.
                getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setLayerType(View.LAYER_TYPE_NONE, null);
                getLayoutParams().height = to;
                if (to == 0) {
                    setVisibility(View.GONE);
                }

                expanded = to != 0;
                requestLayout();
                animating = false;

                notifyToggled();
            }
        });
        return animator;
    }

    final void notifyToggled() {
        if (toggleListener != null) {
            toggleListener.onFlagChanged(expanded);
        }
    }
}
