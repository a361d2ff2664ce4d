/*
 * AppCompatTextView base whose constructors all end in init, which calls the applyStyle hook so
 * subclasses can set a text appearance at creation.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(final Context context) {
        this(context, null);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        applyStyle();
    }

    /**
     * Hook for subclasses to apply a custom style; does nothing by default.
     */
    protected void applyStyle() {

    }

    /**
     * Uses the Context overload of setTextAppearance, available on every API level, to apply the
     * given style resource.
     */
    protected void setCustomStyle(int resourceId) {
        setTextAppearance(getContext(), resourceId);
    }
}
