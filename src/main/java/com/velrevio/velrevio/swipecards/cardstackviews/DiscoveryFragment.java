/*
 * Hosts the discovery tab and chooses the child fragment that fills its inner container:
 * DiscoveryFullFragment when the session has dating mode enabled, and IncognitoFragment otherwise.
 * The root view is inflated once and reused on later onCreateView calls until onDestroy or
 * clearChildFragments drops it. The fragment calls registerBus in onCreate and unregisterBus in
 * onDestroy, so DoneNotice events reach it for its whole lifetime, including while it has no view.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.payloads.DoneNotice;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.session.SessionManager;
import com.squareup.otto.Subscribe;

import java.util.List;

public class DiscoveryFragment extends BaseFragment {

    private View rootView;

    public DiscoveryFragment() {
        super("DISCOVERY");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The colour is set before the cache check, so it is applied on every view creation,
        // including when the cached view is reused.
        setStatusBarColor(R.color.black);
        // Returning the cached view skips showModeFragment, so the child fragment is chosen only
        // when the view is newly inflated.
        if(rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fr_discovery, container, false);
        showModeFragment();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        unregisterBus();
    }

    /**
     * Removes every non-null child in a single transaction. commitAllowingStateLoss lets the
     * commit go through even after state has been saved. Clearing rootView makes the next
     * onCreateView inflate again and call showModeFragment, which picks the mode afresh.
     */
    private void clearChildFragments() {
        FragmentTransaction transaction;
        if(getChildFragmentManager() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size()>0) {
                transaction = getChildFragmentManager().beginTransaction();
                for(Fragment fragment:fragments) {
                    if(fragment != null) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commitAllowingStateLoss();
            }
        }
        rootView = null;
    }

    private void showModeFragment() {
        BaseFragment fragment;

        // The choice reads the session flag when the call runs. For example, after
        // ChooseFullModeListener turns dating mode on, the next DoneNotice places a
        // DiscoveryFullFragment here.
        if (SessionManager.getInstance().isDatingModeEnabled()) {
            fragment = new DiscoveryFullFragment();
        }
        else {
            fragment = new IncognitoFragment();
        }

        showInnerFragment(fragment);
    }

    /**
     * replace swaps out whichever mode child is currently in the container. The new child is
     * tagged with its getName() value.
     */
    private void showInnerFragment(BaseFragment fragment) {
        if(fragment != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.inner_container, fragment, fragment.getName())
                    .commitAllowingStateLoss();
        }
    }

    //region Events ////////////////////////////////////////////////////////
    //region Bus events
    @Subscribe
    public void onUserModesChanged(DoneNotice payload) {
        // When the view exists, the child is swapped at once. Otherwise children are cleared, and
        // the swap happens on the next view creation.
        if(getView() != null) {
            showModeFragment();
        }
        else {
            clearChildFragments();
        }
    }
    //endregion
    //endregion
}
