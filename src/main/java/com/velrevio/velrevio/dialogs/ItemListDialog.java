/*
 * List dialog whose rows are the action items passed to its constructor, returned unchanged from
 * getItems.
 */
package com.velrevio.velrevio.dialogs;

import android.content.Context;

import com.velrevio.velrevio.profiles.ActionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemListDialog extends ListDialog {

    private List<ActionItem> items;

    public ItemListDialog(Context context, String title, String message, ActionItem... actionItems) {
        super(context, title, message);
        if (actionItems != null && actionItems.length > 0) {
            // Arrays.asList wraps the caller's array, so the list is fixed-size; null or empty
            // input gives an empty ArrayList instead.
            items = Arrays.asList(actionItems);
        } else {
            items = new ArrayList<>();
        }
    }

    @Override
    protected List<ActionItem> getItems() {
        return items;
    }
}
