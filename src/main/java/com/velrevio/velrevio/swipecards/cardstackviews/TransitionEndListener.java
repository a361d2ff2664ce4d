/*
 * Listens to a transition but acts only at its end, hiding the owning fragment's page indicator
 * when photos show as a grid; start, cancel, pause and resume do nothing.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.view.View;

/**
 * android.transition.Transition arrived in API level 19, and the annotation marks the class for
 * that level.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class TransitionEndListener implements Transition.TransitionListener {

    final CardStackFragment owner;

    TransitionEndListener(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // The fade may leave the page indicator showing; the grid has none.
        if (owner.pageIndicator != null && owner.photosType == CardStackMode.GRID) {
            owner.pageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
