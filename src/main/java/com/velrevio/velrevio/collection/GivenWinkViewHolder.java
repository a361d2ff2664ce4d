/*
 * Reuses the shared wink row but hides its button group, so given-wink rows show profile details
 * only and react just to the whole-row click inherited from the base holder.
 */
package com.velrevio.velrevio.collection;

import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;

class GivenWinkViewHolder extends WinkItemViewHolder {

    final WinksAdapter adapter;

    public GivenWinkViewHolder(WinksAdapter winksAdapter, View itemView) {
        super(winksAdapter, itemView);

        adapter = winksAdapter;

        final ViewGroup buttonsContainer = (ViewGroup) itemView.findViewById(R.id.vg_wink_buttons);
        buttonsContainer.setVisibility(View.GONE);
    }
}
