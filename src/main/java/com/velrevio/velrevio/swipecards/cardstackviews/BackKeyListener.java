/*
 * Intercepts the Back key on the discovery view so that, when a card-stack child fragment has its
 * details expanded, Back collapses those details instead of leaving the screen.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

class BackKeyListener implements View.OnKeyListener {

    final DiscoveryFullFragment owner;

    BackKeyListener(DiscoveryFullFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            List<Fragment> fragments = owner.getChildFragmentManager().getFragments();
            if(fragments != null) {
                for (Fragment fragment:fragments) {
                    // Only the first CardStackFragment found with expanded details is reset.
                    // Returning true consumes the key, while false lets the system handle Back as
                    // usual.
                    if(fragment != null && fragment instanceof CardStackFragment) {
                        CardStackFragment cardFragment = (CardStackFragment)fragment;
                        if (cardFragment.isDetailsExpanded()){
                            cardFragment.resetDetails();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
