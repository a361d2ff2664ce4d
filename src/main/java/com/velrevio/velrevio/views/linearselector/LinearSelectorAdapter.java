/*
 * Builds the view for each selector item. It inflates the item layout with the configured
 * orientation and gravity, caches its label and icon in a holder, then applies the icon, label,
 * background and text appearance for the item's selected or unselected state. Each time a selected
 * item is drawn, a SelectorPayload for it is posted on the event bus. deselectAll clears every
 * item's flag so that the caller can then select a single item.
 */
package com.velrevio.velrevio.views.linearselector;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.adapters.BaseListAdapter;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.SelectorPayload;

public class LinearSelectorAdapter extends BaseListAdapter<LinearSelectorItem> {

    /**
     * Passed to LinearLayout.setOrientation on each inflated item, where 1 means vertical.
     */
    private int orientation = 1;
    private int gravity = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LinearSelectorItem item = items.get(position);

        View v = convertView;
        LinearItemViewHolder holder;

        // Orientation and gravity are applied only when a view is inflated, so later changes reach
        // new views only.
        if (v == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.v_linear_selector_item, parent, false);
            ((LinearLayout)v.findViewById(R.id.vg_linear_selector)).setOrientation(orientation);
            ((LinearLayout)v.findViewById(R.id.vg_linear_selector)).setGravity(gravity);

            holder = new LinearItemViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.iv_linear_selector_item_icon);
            holder.label = (TextView) v.findViewById(R.id.tv_linear_selector_item_label);

            v.setTag(holder);
        }
        else {
            holder = (LinearItemViewHolder) v.getTag();
        }

        // Reset to neutral first because a recycled view may still show another item's icon or
        // text.
        holder.icon.setBackgroundResource(0);
        holder.label.setText("");
        // Default label color; a text appearance applied below may override it.
        holder.label.setTextColor(ContextCompat.getColor(context, R.color.normalization_color_steel));

        if (item != null) {
            final int icon = item.getIcon();

            // An icon id of 0 means no icon, so the image view is removed from the layout.
            if (icon != 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setBackgroundResource(icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.label.setText(item.getLabel());

            if (item.isSelected()) {
                if (item.getSelectedBackground() != null) {
                    v.setBackgroundResource(item.getSelectedBackground());
                }

                if (item.getSelectedTextAppearance() != null) {
                    // Before API 23 only the Context overload of setTextAppearance exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        holder.label.setTextAppearance(v.getContext(), item.getSelectedTextAppearance());
                    } else {
                        holder.label.setTextAppearance(item.getSelectedTextAppearance());
                    }
                }

                // Fires on every render of a selected item, so each rebuild after a click posts
                // once for the new selection.
                BusProvider.getBus().post(new SelectorPayload(item));
            }
            else {
                if (item.getBackground() != null) {
                    v.setBackgroundResource(item.getBackground());
                }

                if (item.getTextAppearance() != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        holder.label.setTextAppearance(v.getContext(), item.getTextAppearance());
                    } else {
                        holder.label.setTextAppearance(item.getTextAppearance());
                    }
                }
            }
        }

        return v;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Leaves no item selected; callers set the new selection afterwards.
     */
    public void deselectAll() {
        for (LinearSelectorItem item : items)
            item.setSelected(false);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
