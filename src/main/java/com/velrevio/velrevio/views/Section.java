/*
 * Holds one titled group of rows for SectionedAdapter, keeping its own list filled from the one
 * passed in. The adapter counts a title row only while visible is true and skips a section with no
 * items entirely; neither hide nor setItems notifies the adapter, so callers must do so.
 */
package com.velrevio.velrevio.views;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds a list of data items and an optional section header.
 */
public class Section {
    final SectionedAdapter adapter;
    public List<Object> items;
    public String title;
    public boolean visible;

    public Section(SectionedAdapter adapter, String title, List items) {
        this.adapter = adapter;
        this.items = new ArrayList<>();
        visible = true;
        visible = true;
        this.title = title;
        if (items != null)
            this.items.addAll(items);
    }

    public void hide() {
        this.visible = false;
    }

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }
}
