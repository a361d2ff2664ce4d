/*
 * Empty grid cell with no click handling; its card is dimmed to 0.6 alpha unless
 * UiUtils.isConfigurationTab() returns true, and bind only resizes it.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.view.View;

import com.velrevio.velrevio.ui.UiUtils;

public class PlaceholderViewHolder extends GridViewHolder {

    final PhotoGridAdapter adapter;

    public PlaceholderViewHolder(PhotoGridAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
        boolean configuration = UiUtils.isConfigurationTab();
        if (!configuration) {
            cardContainer.setAlpha(0.6f);
        }
    }

}
