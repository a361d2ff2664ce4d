/*
 * Builds the view for each relative selector item. A new inflation gets a generated view id and a
 * holder that caches its label and icon. The icon, label, background and text appearance are then
 * set for the item's selected or unselected state. Each time a selected item is drawn, a
 * RelativeSelectorPayload is posted on the event bus. deselectAll clears every flag so that the
 * caller can mark a single item.
 */
package com.velrevio.velrevio.views.relativeselector;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.adapters.BaseListAdapter;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.RelativeSelectorPayload;
import com.velrevio.velrevio.ui.ViewUtils;

public class RelativeSelectorAdapter extends BaseListAdapter<RelativeSelectorItem> {

    private int orientation = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RelativeSelectorItem item = items.get(position);

        View v = convertView;
        RelativeItemViewHolder holder;

        if (v == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.v_relative_selector_item, parent, false);
            // The id must be unique within the container, because RelativeSelector chains items
            // with RIGHT_OF on these ids.
            v.setId(generateItemId());

            holder = new RelativeItemViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.iv_relative_selector_item_icon);
            holder.label = (TextView) v.findViewById(R.id.tv_relative_selector_item_label);

            v.setTag(holder);
        }
        else {
            holder = (RelativeItemViewHolder) v.getTag();
        }

        // Cleared first because a recycled view may still carry another item's icon and text.
        holder.icon.setBackgroundResource(0);
        holder.label.setText("");
        // Default grey label; a text appearance set below may override the color.
        holder.label.setTextColor(ContextCompat.getColor(context, R.color.grey));

        if (item != null) {
            final int icon = item.getIcon();

            // 0 means the item has no icon, as with the item constructor that takes no icons, so
            // the image is removed from the layout.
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
                    // Before API 23 setTextAppearance needs the Context overload.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        holder.label.setTextAppearance(v.getContext(), item.getSelectedTextAppearance());
                    } else {
                        holder.label.setTextAppearance(item.getSelectedTextAppearance());
                    }
                }

                // Posted on every render of a selected item, including each redraw after a click.
                BusProvider.getBus().post(new RelativeSelectorPayload(item));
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

    public void deselectAll() {
        for (RelativeSelectorItem item : items)
            item.setSelected(false);
    }

    /**
     * View.generateViewId exists only from API 17, so earlier versions use ViewUtils.nextId
     * instead.
     */
    private int generateItemId() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                ? ViewUtils.nextId()
                : View.generateViewId();
    }
}
