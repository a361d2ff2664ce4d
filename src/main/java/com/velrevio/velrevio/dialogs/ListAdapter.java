/*
 * Adapter that draws one row per ActionItem for a ListDialog, with an optional icon, a divider on
 * every row except the last, and a click action. A null item list gives zero rows.
 */
package com.velrevio.velrevio.dialogs;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.profiles.ActionItem;
import com.velrevio.velrevio.views.CustomTextView;

import java.util.List;

class ListAdapter extends BaseAdapter {
    private List<ActionItem> items;
    final ListDialog dialog;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Takes a raw List. Every element must be an ActionItem, or getItemAt fails when it reads one
     * back.
     */
    public ListAdapter(ListDialog dialog, List items) {
        super();
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old settings, which is why both icon branches below set the
        // visibility and gravity again.
        if (convertView == null)
            convertView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_list_item, parent, false);

        final ActionItem item = getItemAt(position);

        if (item != null) {
            CustomTextView itemView = (CustomTextView) convertView.findViewById(R.id.tv_dialog_list_item);
            itemView.setText(item.getTitle());

            LinearLayout innerView = (LinearLayout) convertView.findViewById(R.id.ll_dialog_list_inner_item);

            // Put the icon on the left
            if (item.getIconRes() > 0) {
                ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_dialog_list_item);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(item.getIconRes());
                innerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                itemView.setGravity(Gravity.LEFT);
            } else {
                convertView.findViewById(R.id.iv_dialog_list_item).setVisibility(View.GONE);
                innerView.setGravity(Gravity.CENTER);
                itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // For example, with 3 items, position 2 meets 2 ≥ 3 − 1 and has no bottom border.
            if (position >= getCount() - 1)
                innerView.setBackgroundResource(0);
            else
                innerView.setBackgroundResource(R.drawable.bg_transparent_bottom_border);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // A selected item closes the dialog before its own listener runs; an
                        // unselected item leaves the dialog open.
                        if (item.isSelected())
                            dialog.dismiss();

                        View.OnClickListener clickListener = item.getClickListener();

                        if (clickListener != null)
                            clickListener.onClick(v);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public ActionItem getItemAt(int index) {
        // An index past the end gives null, and getView then returns the row without setting it
        // up.
        return items != null && items.size() > index ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
