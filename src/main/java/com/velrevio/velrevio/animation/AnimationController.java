/*
 * Holds an animation and a handler-posted callback so that both can be stopped together, plus an
 * enabled flag.
 */
package com.velrevio.velrevio.animation;

import android.os.Handler;
import android.view.animation.Animation;

public class AnimationController {
    private Runnable callback;
    private Handler handler;
    private Animation animation;
    private boolean enabled;

    public void cancel() {
        if (animation != null) {
            animation.cancel();
        }

        // The handler is nulled after removing the callback, so a second cancel skips this step.
        if (handler != null) {
            handler.removeCallbacks(callback);
            handler = null;
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
