/*
 * Holds the data for one relative selector entry: a label resource, a value returned as the
 * selection, a mutable selected flag, and optional icons, text appearances and backgrounds for
 * both states. It also carries an optional left margin. When one of these Integers is null, the
 * adapter and RelativeSelector skip it and leave the view unchanged.
 */
package com.velrevio.velrevio.views.relativeselector;

import android.support.annotation.Nullable;

import com.velrevio.velrevio.adapters.AdapterItem;

public class RelativeSelectorItem extends AdapterItem {
    private int icon;
    private int selectedIcon;
    private int labelRes;
    private Object value;

    private boolean selected;

    /**
     * Package-private, so other classes in this package can read and write them directly.
     */
    Integer selectedTextAppearance;
    Integer textAppearance;
    Integer selectedBackground;
    Integer background;

    /**
     * Margin in pixels before this item, used only when the item is not the first in the row.
     */
    Integer leftMargin;

    /**
     * Without icon arguments both icon ids stay 0, so getIcon returns 0 and the adapter hides the
     * icon.
     */
    public RelativeSelectorItem(int labelRes, Object value, boolean selected, @Nullable Integer selectedTextAppearance,
                                @Nullable Integer textAppearance, @Nullable Integer selectedBackground, @Nullable Integer background,
                                @Nullable Integer leftMargin) {
        this.labelRes = labelRes;
        this.value = value;
        this.selected = selected;
        this.selectedTextAppearance = selectedTextAppearance;
        this.textAppearance = textAppearance;
        this.selectedBackground = selectedBackground;
        this.background = background;
        this.leftMargin = leftMargin;
    }

    /**
     * Full form of the constructor; the selected icon comes first, before the normal icon.
     */
    public RelativeSelectorItem(int selectedIcon, int icon, int labelRes, Object value, boolean selected,
                                @Nullable Integer selectedTextAppearance, @Nullable Integer textAppearance,
                                @Nullable Integer selectedBackground, @Nullable Integer background,
                                @Nullable Integer leftMargin) {
        this.selectedIcon = selectedIcon;
        this.icon = icon;
        this.labelRes = labelRes;
        this.value = value;
        this.selected = selected;
        this.selectedTextAppearance = selectedTextAppearance;
        this.textAppearance = textAppearance;
        this.selectedBackground = selectedBackground;
        this.background = background;
        this.leftMargin = leftMargin;
    }

    /**
     * Chooses the icon by the current state; 0 means there is no icon to show.
     */
    public int getIcon() {
        return isSelected() ? selectedIcon : icon;
    }

    /**
     * Returns a string resource id, which the adapter sets on the label as a resource.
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

    public Integer getLeftMargin() {
        return leftMargin;
    }
}
