/*
 * Compound selector that inflates a label and a RelativeLayout container, then places one view per
 * item in a left-to-right chain, each view anchored to the previous view's id. Construction reads
 * the label text and creates the adapter. setItems binds the list and builds the views. Clicking
 * an unselected item deselects all items, selects that one and calls setItems again to redraw.
 * getSelectedValue reads the first selected item's value from the adapter.
 */
package com.velrevio.velrevio.views.relativeselector;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;

import java.util.List;

public class RelativeSelector extends RelativeLayout {

    private View root;

    private String labelText;

    private TextView label;
    private ViewGroup container;
    /**
     * Package-visible; created in init and needed by setItems and getSelectedItem.
     */
    RelativeSelectorAdapter adapter;

    public RelativeSelector(Context context) {
        super(context);
        init(context, null);
    }

    public RelativeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RelativeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RelativeSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Clears the adapter, but the next line replaces it, so construction ends with an adapter
        // in place. setItems and getSelectedValue need an adapter to be set.
        clearAdapter();
        adapter = new RelativeSelectorAdapter();

        // Only index 0, the label text, is read; it is null when the attribute is absent.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.RelativeSelector, 0, 0);
        try {
            labelText = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }

        root = LayoutInflater.from(context).inflate(R.layout.v_relative_selector, this);
        label = (TextView) root.findViewById(R.id.tv_relative_selector_label);
        container = (ViewGroup) root.findViewById(R.id.vw_relative_selector_container);

        applyBackground();
        applyLabelText();
    }

    public void clearAdapter() {
        adapter = null;
    }

    private void applyBackground() {
        if (Build.VERSION.SDK_INT < 21) {
            root.setBackgroundResource(R.drawable.bg_shadow_search_preferences);
        }
    }

    private void applyLabelText() {
        label.setText(labelText);
    }

    /**
     * Rebuilds every item view from scratch, which is also the refresh path after a click.
     */
    public void setItems(final List<RelativeSelectorItem> items) {
        container.removeAllViews();

        adapter.bind(getContext(), items);

        int currentViewId = -1;
        int previousViewId = -1;

        for (int i = 0; i < adapter.getCount(); i++) {
            final RelativeSelectorItem item = adapter.getItemAt(i);

            // Each call inflates a new view with a freshly generated id, which the RIGHT_OF rule
            // below needs to find the previous view.
            final View view = adapter.getView(i, null, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isSelected()) {
                        adapter.deselectAll();
                        item.setSelected(true);
                        setItems(items);
                    }
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Each item after the first is placed to the right of the previous one
            if (i != 0 && i > 0) {
                // The left margin, in pixels, spaces this item from the previous one, and the
                // first item never gets one. For example, items A, B and C with a margin of 8
                // place A at the left edge, B 8px right of A, and C 8px right of B.
                params.addRule(RIGHT_OF, previousViewId);
                if (item.getLeftMargin() != null) {
                    params.setMargins(item.getLeftMargin(), 0, 0, 0);
                }
            }

            // Remembered so the next item can anchor to this one.
            currentViewId = view.getId();

            container.addView(view, params);

            previousViewId = currentViewId;
        }
    }

    /**
     * Returns the first selected item in adapter order, or null when none is selected.
     */
    private RelativeSelectorItem getSelectedItem() {
        RelativeSelectorItem result = null;

        for (int i = 0; i < adapter.getCount(); i ++) {
            RelativeSelectorItem relativeSelectorItem = adapter.getItemAt(i);
            if (relativeSelectorItem.isSelected()) {
                result = relativeSelectorItem;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null when nothing is selected or when the selected item's value is null.
     */
    public Object getSelectedValue() {
        final RelativeSelectorItem selectedItem = getSelectedItem();
        return selectedItem != null ? selectedItem.getValue() : null;
    }
}
