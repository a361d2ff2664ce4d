/*
 * Settings row with a label, an optional indicator image and an optional divider, all configured
 * from XML. init reads the attributes, inflates v_settings_button into this view and applies the
 * values once through updateViews; no setters change them later.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;

public class SettingsButton extends LinearLayout {
    private TextView labelView;
    private View indicatorView;
    private View dividerView;

    private String label;
    private int indicatorResource;
    private boolean showIndicator;
    private boolean showDivider;

    public SettingsButton(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Null attrs from the one-argument constructor leave every value at its default below.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.SettingsButton, 0, 0);
        try {
            // Indices follow AppStyleables.SettingsButton: 0 is the divider (default shown), 1 the
            // label, 2 the indicator (default hidden) and 3 the indicator image (default
            // ic_arrow_right_blue).
            label = typedArray.getString(1);
            showIndicator = typedArray.getBoolean(2, false);
            showDivider = typedArray.getBoolean(0, true);
            indicatorResource = typedArray.getResourceId(3, R.drawable.ic_arrow_right_blue);
        } finally {
            typedArray.recycle();
        }

        View v = LayoutInflater.from(context).inflate(R.layout.v_settings_button, this);
        this.labelView = (TextView) v.findViewById(R.id.tv_settings_button_label);
        this.indicatorView = v.findViewById(R.id.vw_settings_button_indicator);
        this.dividerView = v.findViewById(R.id.vw_settings_button_divider);
        updateViews();
    }

    private void updateViews() {
        labelView.setText(label);
        ((ImageView) indicatorView).setImageResource(indicatorResource);
        indicatorView.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }
}
