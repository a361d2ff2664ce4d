/*
 * Runs a fling on a TouchImageView, one frame at a time. The constructor sets the FLING state,
 * reads the current translation from the view's matrix, computes how far the image may travel and
 * starts a FlingScroller. Each run() applies the scroller's movement since the last frame to the
 * matrix, corrects it with fixTranslation and posts itself again until the scroller finishes.
 * cancel() returns the view to the NONE state and stops the scroller.
 */
package com.velrevio.velrevio.gallery;

import android.graphics.Matrix;

/**
 * Fling animator that translates the image
 * based on the fling velocity.
 *
 */
class FlingAnimator implements Runnable {

    final TouchImageView view;

    /**
     * Set to null once the fling ends, so a later cancel() does nothing.
     */
    FlingScroller flinger;
    /**
     * Last applied scroller position; run() translates by the difference from it because
     * postTranslate is relative.
     */
    int lastX;
    int lastY;

    FlingAnimator(TouchImageView view, int velocityX, int velocityY) {
        this.view = view;
        view.setState(TouchState.FLING);
        flinger = new FlingScroller(view, view.context);
        view.matrix.getValues(view.matrixValues);
        int startX = (int) view.matrixValues[Matrix.MTRANS_X];
        int startY = (int) view.matrixValues[Matrix.MTRANS_Y];
        int minX, maxX, minY, maxY;

        // An image wider than the view may move from viewWidth - imageWidth up to 0, so its edges
        // never pass the view's edges; a 1080 px view and a 1620 px image give a range of -540 to
        // 0.
        if (view.getImageWidth() > view.viewWidth) {
            minX = view.viewWidth - (int) view.getImageWidth();
            maxX = 0;

        } else {
            // An image that fits is pinned to its current x, so the fling cannot move it along
            // that axis.
            minX = maxX = startX;
        }

        if (view.getImageHeight() > view.viewHeight) {
            minY = view.viewHeight - (int) view.getImageHeight();
            maxY = 0;

        } else {
            minY = maxY = startY;
        }

        flinger.fling(startX, startY, velocityX, velocityY, minX,
                maxX, minY, maxY);
        lastX = startX;
        lastY = startY;
    }

    public void cancel() {
        if (flinger != null) {
            view.setState(TouchState.NONE);
            flinger.forceFinish(true);
        }
    }

    @Override
    public void run() {
        // The move listener is notified on every frame, including the last one.
        if (view.moveListener != null) {
            view.moveListener.onMove();
        }
        if (flinger.isFinished()) {
            flinger = null;
            return;
        }

        if (flinger.computeScrollOffset()) {
            int newX = flinger.getCurrX();
            int newY = flinger.getCurrY();
            int transX = newX - lastX;
            int transY = newY - lastY;
            lastX = newX;
            lastY = newY;
            view.matrix.postTranslate(transX, transY);
            view.fixTranslation();
            view.setImageMatrix(view.matrix);
            // Reposts only while computeScrollOffset reports movement; the chain of frames stops
            // once the scroller is done.
            view.compatPostOnAnimation(this);
        }
    }
}
