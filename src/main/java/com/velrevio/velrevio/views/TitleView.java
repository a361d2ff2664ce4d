/*
 * Shows a centered title flanked by two optional divider lines, inflated from a layout when the
 * view is built. The lines' starting visibility comes from the first attribute of the TitleView
 * styleable, defaulting to hidden, and can be changed later; setColor paints the text and both
 * lines with one resolved color.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;

public class TitleView extends LinearLayout {
    private CustomTextView titleText;
    private boolean linesVisible = false;
    private View leftLine, rightLine;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        final TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.TitleView, 0, 0);
        try {
            // Index 0 is the only attribute read; the typed array is recycled in finally so it is
            // released even if reading throws.
            this.linesVisible = typeArray.getBoolean(0, this.linesVisible);
        } finally {
            typeArray.recycle();
        }

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view places the layout's children inside this LinearLayout, so the
        // finds below search the inflated layout.
        layoutInflater.inflate(R.layout.v_title, this, true);

        this.titleText = (CustomTextView) findViewById(R.id.tv_title);
        this.leftLine = findViewById(R.id.v_left_line);
        this.rightLine = findViewById(R.id.v_right_line);

        // Applied after the child views are found, since setLinesVisibility skips lines that are
        // still null.
        setLinesVisibility(this.linesVisible);
        setGravity(Gravity.CENTER);
    }

    public void setLinesVisibility(boolean visible) {
        this.linesVisible = visible;
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (this.leftLine != null)
            this.leftLine.setVisibility(visibility);
        if (this.rightLine != null)
            this.rightLine.setVisibility(visibility);
    }

    public void setColor(int colorRes) {
        // colorRes is a color resource id, resolved once here and reused for all three views.
        final int color = VelrevioUtils.getColor(getContext(), colorRes);

        if (this.titleText != null)
            this.titleText.setTextColor(color);

        if (this.leftLine != null)
            this.leftLine.setBackgroundColor(color);

        if (this.rightLine != null)
            this.rightLine.setBackgroundColor(color);
    }

    public void setText(String text) {
        if (this.titleText != null)
            this.titleText.setText(text);
    }
}
