/*
 * ViewPager whose swiping can be switched off: when scrollEnabled is false, touches are neither
 * intercepted nor reported as consumed. Scrolling is turned back on, and any pending adapter is
 * applied, each time the pager is attached to a window. Errors thrown while measuring are logged
 * instead of thrown.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velrevio.velrevio.engines.VelrevioUtils;

public class CustomViewPager extends ViewPager {

    private boolean scrollEnabled;
    private PagerAdapter pendingAdapter;

    public CustomViewPager(final Context context) {
        super(context);
        scrollEnabled = true;
    }

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Any earlier setEnableScroll(false) is undone on every attach; the pending adapter is not
        // cleared, so it is set again on each re-attach.
        setEnableScroll(true);
        if (pendingAdapter != null) {
            setAdapter(pendingAdapter);
        }
    }

    public void setPendingAdapter(PagerAdapter adapter) {
        pendingAdapter = adapter;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (final Exception e) {
            VelrevioUtils.logDebug("Error inflating custom view pager: " + e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final boolean result = super.onTouchEvent(event);
        // super still runs so the pager's own state updates, but with scrolling off the event is
        // reported as not consumed.
        return scrollEnabled ? result : scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        try {
            // Short-circuits, so the pager never sees the gesture when scrolling is off.
            return scrollEnabled && super.onInterceptTouchEvent(event);
        } catch (final IllegalArgumentException exception) {
            // Ignored; the event is not intercepted.
        }

        return false;
    }

    public void setEnableScroll(final boolean enable) {
        scrollEnabled = enable;
    }
}
