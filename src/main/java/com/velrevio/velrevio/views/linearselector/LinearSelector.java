/*
 * Compound selector that inflates a label and a container, then fills the container with one
 * clickable view per item built by a LinearSelectorAdapter. Construction reads the label,
 * orientation and gravity from styled attributes and hands the last two to a freshly created
 * adapter. setItems binds the list and builds the views. Clicking an unselected item clears every
 * flag, marks that item and calls setItems again, so all views are rebuilt. getSelectedValue reads
 * the selection back from the adapter's items.
 */
package com.velrevio.velrevio.views.linearselector;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;

import java.util.List;

public class LinearSelector extends LinearLayout {

    /**
     * The two-argument inflate attaches the layout to this view and returns this view itself,
     * which is why setSelectorGravity can cast it to LinearLayout.
     */
    private View root;

    private String labelText;
    private int orientation;
    private int gravity;

    private TextView label;
    private ViewGroup container;
    LinearSelectorAdapter adapter;

    public LinearSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LinearSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LinearSelector(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Order matters: setAdapterOrientation creates the adapter, so it must run before
     * setAdapterGravity, and both must run before any setItems call.
     */
    private void init(Context context, AttributeSet attrs) {
        resetAttributes();

        // Indexes 0, 1 and 2 hold the label, orientation and gravity. Absent attributes fall back
        // to 1 and 0, so the -1 from resetAttributes survives only if the attribute itself is -1.
        // The finally block recycles the array even if a read throws.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.LinearSelector, 0, 0);
        try {
            labelText = typedArray.getString(0);
            orientation = typedArray.getInt(1, 1);
            gravity = typedArray.getInt(2, 0);
        } finally {
            typedArray.recycle();
        }

        root = LayoutInflater.from(context).inflate(R.layout.v_linear_selector, this);
        label = (TextView) root.findViewById(R.id.tv_linear_selector_label);
        container = (ViewGroup) root.findViewById(R.id.vw_linear_selector_container);

        applyBackground();
        setAdapterOrientation(orientation);
        setAdapterGravity(gravity);
        applyLabelText();
    }

    /**
     * -1 marks a value as unset, and the setAdapter methods then keep the adapter's own default.
     */
    public void resetAttributes() {
        orientation = -1;
        gravity = -1;
    }

    private void applyBackground() {
        if (Build.VERSION.SDK_INT < 21) {
            root.setBackgroundResource(R.drawable.bg_shadow_search_preferences);
        }
    }

    /**
     * Creates a new adapter on each call; an orientation of -1 leaves the adapter's default of 1.
     */
    private void setAdapterOrientation(int orientation) {
        adapter = new LinearSelectorAdapter();
        if (orientation != -1) {
            adapter.setOrientation(orientation);
        }
    }

    private void setAdapterGravity(int gravity) {
        if (gravity != -1) {
            adapter.setGravity(gravity);
        }
    }

    private void applyLabelText() {
        label.setText(labelText);
    }

    /**
     * Rebuilds the row from scratch: old views are removed, the list is bound and a fresh view is
     * made for each item, so this is also the refresh path after a click.
     */
    public void setItems(final List<LinearSelectorItem> items) {
        container.removeAllViews();

        adapter.bind(getContext(), items);

        // Width 0 with weight 1 splits the width equally, so three items each get a third. One
        // params object serves every child.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        for (int i = 0; i < adapter.getCount(); i++) {
            final LinearSelectorItem item = adapter.getItemAt(i);

            // No convertView is passed, so each call inflates a new view. Drawing a selected item
            // also posts its payload on the bus.
            final View view = adapter.getView(i, null, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the item that is already selected does nothing; otherwise the
                    // selection moves and the same list object is redrawn.
                    if (!item.isSelected()) {
                        adapter.deselectAll();
                        item.setSelected(true);
                        setItems(items);
                    }
                }
            });
            container.addView(view, params);
        }
    }

    /**
     * Returns the first selected item in adapter order, or null when none is selected.
     */
    private LinearSelectorItem getSelectedItem() {
        LinearSelectorItem result = null;

        for (int i = 0; i < adapter.getCount(); i ++) {
            LinearSelectorItem linearSelectorItem = adapter.getItemAt(i);
            if (linearSelectorItem.isSelected()) {
                result = linearSelectorItem;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null both when nothing is selected and when the selected item's value is null.
     */
    public Object getSelectedValue() {
        final LinearSelectorItem selectedItem = getSelectedItem();
        return selectedItem != null ? selectedItem.getValue() : null;
    }

    /**
     * Sets gravity on this layout as a whole, not on the per-item layouts that the adapter
     * configures.
     */
    public void setSelectorGravity(int gravity) {
        ((LinearLayout)root).setGravity(gravity);
    }
}
