/*
 * A CustomTextView subclass with no behaviour of its own: each constructor chains to the
 * three-argument one with null attributes and style 0, and applyStyle only defers to the parent.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.util.AttributeSet;

public class CustomButton extends CustomTextView {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
    }
}
