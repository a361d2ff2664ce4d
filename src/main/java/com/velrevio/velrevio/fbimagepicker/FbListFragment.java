/*
 * Adds a shared list view, an empty view and adapter binding to the picker fragments. Subclasses
 * assign listView and emptyView in setupViews before they call bindAdapter.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;

import com.velrevio.velrevio.adapters.AdapterItem;
import com.velrevio.velrevio.adapters.BaseListAdapter;

import java.util.List;

public abstract class FbListFragment extends FbPickerFragment {

    @Override
    protected abstract void setupViews(View view);

    protected AbsListView listView;
    protected View emptyView;

    protected FbListFragment(@NonNull String screenId) {
        super(screenId);
    }

    protected void bindAdapter(@Nullable BaseListAdapter listAdapter, @NonNull List<? extends AdapterItem> items) {
        if (listView != null) {
            // Scroll state is saved before setAdapter and restored after it, so rebinding after
            // each new page keeps the user's position rather than jumping back to the top.
            Parcelable listViewState = listView.onSaveInstanceState();

            if (listAdapter != null) {
                listAdapter.bind(getActivity(), items);
                listView.setAdapter(listAdapter);
            }

            listView.onRestoreInstanceState(listViewState);
        }
    }
}
