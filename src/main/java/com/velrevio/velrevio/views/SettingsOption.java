/*
 * Settings row showing an icon and a label read from XML; init inflates v_settings_option into
 * this view and copies both values to their child views.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;

public class SettingsOption extends LinearLayout {

    private ImageView iconView;
    private TextView labelView;

    private Drawable icon;
    private String label;

    public SettingsOption(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Protected and called from every constructor, so an override runs before any subclass field
     * initializers.
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.SettingsOption, 0, 0);
        try {
            // Index 0 is the icon and 1 the label; either is null when its attribute is absent,
            // which leaves the image or the text empty.
            icon = typedArray.getDrawable(0);
            label = typedArray.getString(1);
        } finally {
            typedArray.recycle();
        }

        // Inflated with this as the root, so the row's views become children of this layout.
        View v = LayoutInflater.from(context).inflate(R.layout.v_settings_option, this);
        this.iconView = (ImageView) v.findViewById(R.id.iv_settings_option_icon);
        this.labelView = (TextView) v.findViewById(R.id.tv_settings_option_label);
        updateViews();
    }

    private void updateViews() {
        iconView.setImageDrawable(icon);
        labelView.setText(label);
    }
}
