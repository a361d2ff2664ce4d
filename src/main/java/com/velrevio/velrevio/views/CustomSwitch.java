/*
 * Builds a labelled switch row from XML attributes. init reads the label, the initial checked
 * state, the divider flag, a label text appearance and an optional replacement layout. It then
 * inflates that layout into this view and pushes the values into the child views through
 * updateViews. After construction the check state lives only in the inner SwitchCompat:
 * setChecked, isChecked and the listener setter all delegate to it, and a tap anywhere on the
 * container flips it through toggle.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.StringUtils;

public class CustomSwitch extends LinearLayout {

    private TextView labelView;
    private SwitchCompat switchView;
    private View dividerView;

    private String label;
    /**
     * Holds only the initial value read from XML; later changes are held by switchView, which is
     * what isChecked reads.
     */
    private boolean checked;
    private boolean showDivider;
    private int labelStyle;
    /**
     * Layout inflated in init; a replacement layout must still contain the four view ids looked up
     * below, because each result is used directly.
     */
    private int layoutRes;

    public CustomSwitch(Context context) {
        this(context, null);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.CustomSwitch, 0, 0);
        try {
            // Attribute indices follow AppStyleables.CustomSwitch: 0 is the divider (default
            // shown), 1 the label, 2 checked (default off), 3 the label style (0 means none) and 4
            // the layout.
            if (StringUtils.isEmpty(label)) {
                label = typedArray.getString(1);
            }
            checked = typedArray.getBoolean(2, false);
            showDivider = typedArray.getBoolean(0, true);
            labelStyle = typedArray.getResourceId(3, 0);
            layoutRes = typedArray.getResourceId(4, R.layout.v_custom_switch);
        } finally {
            typedArray.recycle();
        }

        View v = LayoutInflater.from(context).inflate(layoutRes, this);
        this.labelView = (TextView) v.findViewById(R.id.tv_custom_switch_label);
        if (labelStyle != 0) {
            // setTextAppearance(int) exists only from API 23, so older devices use the Context
            // overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                labelView.setTextAppearance(context, labelStyle);
            } else {
                labelView.setTextAppearance(labelStyle);
            }
        }
        this.switchView = (SwitchCompat) v.findViewById(R.id.sc_custom_switch);
        this.dividerView = v.findViewById(R.id.vw_custom_switch_divider);
        v.findViewById(R.id.vw_custom_switch_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the inner switch fires any listener registered through
                // setOnCheckedChangeListener, since SwitchCompat reports the change.
                CustomSwitch.this.toggle();
            }
        });
        updateViews();
    }

    public void setLabelValue(String value) {
        label = value;
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    private void updateViews() {
        labelView.setText(label);
        switchView.setChecked(checked);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    final void toggle() {
        setChecked(!isChecked());
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        switchView.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
