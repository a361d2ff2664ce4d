/*
 * Holds the data for one linear selector entry: icon ids for both states, a label resource, an
 * arbitrary value returned as the selection, a mutable selected flag, and optional text appearance
 * and background resources. A null Integer means the adapter leaves that part of the view
 * unchanged.
 */
package com.velrevio.velrevio.views.linearselector;

import android.support.annotation.Nullable;

import com.velrevio.velrevio.adapters.AdapterItem;

public class LinearSelectorItem extends AdapterItem {
    private int icon;
    private int selectedIcon;
    private int labelRes;
    private Object value;

    private boolean selected;

    private Integer selectedTextAppearance;
    private Integer textAppearance;
    private Integer selectedBackground;
    private Integer background;

    public LinearSelectorItem(int selectedIcon, int icon, int labelRes, Object value, boolean selected,
                              @Nullable Integer selectedTextAppearance, @Nullable Integer textAppearance,
                              @Nullable Integer selectedBackground, @Nullable Integer background) {
        this.selectedIcon = selectedIcon;
        this.icon = icon;
        this.labelRes = labelRes;
        this.value = value;
        this.selected = selected;
        this.selectedTextAppearance = selectedTextAppearance;
        this.textAppearance = textAppearance;
        this.selectedBackground = selectedBackground;
        this.background = background;
    }

    /**
     * Picks the icon by the current state; a result of 0 makes the adapter hide the icon.
     */
    public int getIcon() {
        return isSelected() ? selectedIcon : icon;
    }

    /**
     * Returns a string resource id, not text.
     */
    public int getLabel() {
        return labelRes;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Integer getSelectedTextAppearance() {
        return selectedTextAppearance;
    }

    public Integer getTextAppearance() {
        return textAppearance;
    }

    public Integer getSelectedBackground() {
        return selectedBackground;
    }

    public Integer getBackground() {
        return background;
    }
}
