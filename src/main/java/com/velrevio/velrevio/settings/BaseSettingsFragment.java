/*
 * Base for the settings screens. onCreate enables the options menu and registers on the event bus,
 * and onDestroy unregisters it. onCreateView inflates the subclass's layout without attaching it,
 * sets a blue status bar and the subclass title, then hands the view to bindViews before returning
 * it.
 */
package com.velrevio.velrevio.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.fragments.BaseProgressFragment;

public abstract class BaseSettingsFragment extends BaseProgressFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration here is paired with unregisterBus in onDestroy, so subclass @Subscribe
        // methods receive events for the whole fragment lifetime.
        registerBus();
    }

    protected BaseSettingsFragment(String fragmentName) {
        super(fragmentName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        setStatusBarColor(R.color.blue);
        getActivity().setTitle(getTitleResId());
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
    }

    protected abstract int getLayoutResId();

    protected abstract void bindViews(View view);

    protected abstract int getTitleResId();
}
