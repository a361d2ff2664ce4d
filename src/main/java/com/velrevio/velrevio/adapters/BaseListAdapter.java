/*
 * Holds a Context and a list handed in through bind, and answers the count and item lookups of
 * Android's BaseAdapter from that list; subclasses still supply the views and ids. Until bind is
 * called, getCount returns 0 and getItemAt returns null.
 */
package com.velrevio.velrevio.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Abstract class that defines the results list adapter.
 */
public abstract class BaseListAdapter<T extends AdapterItem> extends BaseAdapter {

    //============================================================================================================================================================
    // Adapter attributes
    //============================================================================================================================================================

    protected Context context;
    protected List<T> items;

    //============================================================================================================================================================
    // Other methods of the class
    //============================================================================================================================================================

    public BaseListAdapter() {

    }

    public void bind(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as 0, so an unbound adapter shows no rows.
        if (items == null || items.isEmpty()) return 0;

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public T getItemAt(int position) {
        // A position at or past the count gives null instead of an exception, e.g. position 3 with
        // three items bound.
        if (getCount() > position) return items.get(position);

        return null;
    }

}
