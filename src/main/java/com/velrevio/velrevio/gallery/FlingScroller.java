/*
 * Wraps either a Scroller or an OverScroller, chosen once in the constructor from the SDK version,
 * so fling code can use one API on every platform. The two branches set exactly one of
 * legacyScroller or scroller, and useLegacyScroller records which one. Every method forwards to
 * that single instance, so the other field stays null and is never read.
 */
package com.velrevio.velrevio.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

// Simple class used to perform flinging. Delegates to
// a Scroller below API 9 and to an OverScroller otherwise.
@TargetApi(9)
class FlingScroller {

    final TouchImageView view;
    boolean useLegacyScroller;
    Scroller legacyScroller;
    OverScroller scroller;

    public FlingScroller(TouchImageView view, Context context) {
        super();
        this.view = view;
        // Devices older than Gingerbread get the plain Scroller; newer devices get OverScroller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            useLegacyScroller = true;
            legacyScroller = new Scroller(context);
        } else {
            useLegacyScroller = false;
            scroller = new OverScroller(context);
        }
    }

    /**
     * The bounds clamp the final position, so a fling started with min equal to max on one axis
     * never moves along that axis.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        if (useLegacyScroller) {
            legacyScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        } else {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }
    }

    public void forceFinish(boolean finished) {
        if (useLegacyScroller) {
            legacyScroller.forceFinished(finished);
        } else {
            scroller.forceFinished(finished);
        }
    }

    public boolean isFinished() {
        return useLegacyScroller? legacyScroller.isFinished() : scroller.isFinished();
    }

    /**
     * Returns true while the animation is still running; FlingAnimator uses this to decide whether
     * to schedule another frame.
     */
    public boolean computeScrollOffset() {
        if (useLegacyScroller) {
            return legacyScroller.computeScrollOffset();
        } else {
            scroller.computeScrollOffset();
            return scroller.computeScrollOffset();
        }
    }

    public int getCurrX() {
        return useLegacyScroller? legacyScroller.getCurrX() : scroller.getCurrX();
    }

    public int getCurrY() {
        return useLegacyScroller? legacyScroller.getCurrY() : scroller.getCurrY();
    }
}
