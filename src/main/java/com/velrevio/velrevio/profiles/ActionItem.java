/*
 * Holds the title, optional icon resource and click listener for one action entry, plus a mutable
 * selected flag; title, icon and listener are set only through the constructors.
 */
package com.velrevio.velrevio.profiles;

import android.view.View;

/**
 * Title/icon and click listener for UI Action items
 */
public class ActionItem {

    private String title;

    /**
     * Stays 0 when the two-argument constructor is used, so getIconRes returns 0 for title-only
     * items.
     */
    private int iconRes;

    private View.OnClickListener clickListener;

    private boolean selected;

    public ActionItem(String title, View.OnClickListener clickListener) {
        this.title = title;
        this.clickListener = clickListener;
    }

    public ActionItem(String text, int iconResource, View.OnClickListener clickListener) {
        this.iconRes = iconResource;
        this.title = text;
        this.clickListener = clickListener;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isSelected() {
        return selected;
    }
}
