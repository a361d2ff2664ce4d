/*
 * CustomTextView subclass that only forwards its constructors; it does not override applyStyle, so
 * it behaves exactly like its parent.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.util.AttributeSet;

public class NotificationView extends CustomTextView {

    public NotificationView(Context context) {
        super(context);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
