/*
 * Header row holding the text view that WinksAdapter.bindItem fills with the formatted
 * pending-winks count; the stored adapter reference is not read here.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

class WinksHeaderViewHolder extends RecyclerView.ViewHolder {

    final WinksAdapter adapter;
    public CustomTextView winksCountText;

    public WinksHeaderViewHolder(WinksAdapter winksAdapter, View itemView) {
        super(itemView);

        adapter = winksAdapter;
        winksCountText = (CustomTextView) itemView.findViewById(R.id.tv_num_winks);
    }
}
