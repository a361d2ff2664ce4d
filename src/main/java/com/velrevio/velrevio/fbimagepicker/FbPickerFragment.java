/*
 * Base for the picker's fragments: each registers with the bus from onCreate to onDestroy. In
 * onCreateView it inflates the subclass layout, colours the status bar, sets the activity title
 * from titleResId and then passes the view to setupViews. Subclasses supply the layout, the title
 * and the view setup.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.fragments.BaseProgressFragment;

public abstract class FbPickerFragment extends BaseProgressFragment {

    protected abstract void setupViews(View view);

    protected abstract int layoutResId();

    protected abstract int titleResId();

    protected FbPickerFragment(@NonNull String screenId) {
        super(screenId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId(), container, false);

        setStatusBarColor(R.color.blue_facebook);

        // The title is set before setupViews, so a subclass can replace it there, as
        // AlbumPhotosFragment does with the album name.
        getActivity().setTitle(titleResId());

        setupViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBus();
    }

    protected void showActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }
}
