/*
 * A ProgressBar that tints its indeterminate drawable. The color is read once from the
 * CustomProgressBar styleable when the bar is built, defaulting to white. It is applied each time
 * the view is attached to a window. SRC_IN mode keeps the drawable's shape and alpha but replaces
 * its color.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.velrevio.velrevio.AppStyleables;

public class CustomProgressBar extends ProgressBar {

    private int indeterminateColor = Color.WHITE;

    public CustomProgressBar(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With null attributes the lookup finds nothing, so getColor falls back to white.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.CustomProgressBar, 0, 0);

        try {
            indeterminateColor = a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The color is reapplied on every attach, not only once at construction.
        applyColor();
    }

    private void applyColor() {
        // A color value of -1 is treated as meaning no tint.
        if (indeterminateColor != -1) {
            getIndeterminateDrawable().setColorFilter(indeterminateColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
