package com.velrevio.velrevio.baseactivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import java.util.List;

/**
 * A screen that plays a set of animators together. Subclasses build the animators anew on every
 * start, so they can depend on the current state.
 */
public abstract class BaseAnimatedActivity extends BaseAppCompatActivity {
    private AnimatorSet animatorSet;

    protected abstract List<Animator> createAnimators();

    protected abstract AnimatorListenerAdapter createAnimatorListener();

    protected abstract int getAnimationDuration();

    /**
     * A running set is cancelled first, so two sets never animate the same views.
     */
    protected void startAnimations() {
        cancelAnimations();
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(createAnimators());
        animatorSet.setDuration(getAnimationDuration());
        animatorSet.addListener(createAnimatorListener());
        animatorSet.start();
    }

    protected void cancelAnimations() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
