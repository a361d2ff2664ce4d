package com.velrevio.velrevio.gallery;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Zoom animation based on the magnification and focus
 * sent by the user.
 *
 */
class ZoomAnimator implements Runnable {

    final TouchImageView view;

    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long startTime;
    private float startScale;
    private float endScale;

    private float focusX;
    private float focusY;

    private PointF startFocus;
    private PointF endFocus;
    private boolean stretchImage;

    /**
     * The touch focus is turned into bitmap coordinates so the same image point is tracked as the
     * scale changes. startFocus is that point on screen and endFocus is the view centre, so the
     * zoomed point slides to the middle.
     */
    ZoomAnimator(TouchImageView view, float scale, float focusX, float focusY, boolean stretchImage) {
        this.view = view;
        view.setState(TouchState.ANIMATE_ZOOM);
        startTime = System.currentTimeMillis();
        startScale = view.normalizedScale;
        endScale = scale;
        this.stretchImage = stretchImage;
        PointF endPoint = view.transformCoordTouchToBitmap(focusX, focusY, false);
        this.focusX = endPoint.x;
        this.focusY = endPoint.y;
        startFocus = view.transformCoordBitmapToTouch(this.focusX, this.focusY);
        endFocus = new PointF(view.viewWidth / 2, view.viewHeight / 2);
    }

    @Override
    public void run() {

        float t = interpolate();
        double deltaScale = calculateDeltaScale(t);
        // scaleImage applies a ratio to the current scale. For example, zooming from 1 to 3 at t =
        // 0.5 targets 2; with the current scale at 1.5 the delta is 1.333.
        view.scaleImage(deltaScale, focusX, focusY, stretchImage);
        adjustTranslation(t);
        view.fixScaleTranslation();
        view.setImageMatrix(view.matrix);
        if (view.moveListener != null) {
            view.moveListener.onMove();
        }
        // Reposts every animation frame until t reaches 1, then returns the view to NONE.
        if (t < 1f) {
            // We haven't finished zooming
            view.compatPostOnAnimation(this);

        } else {
            // Finished zooming
            view.setState(TouchState.NONE);
        }
    }

    /**
     * Use interpolator to get t
     */
    private float interpolate() {
        // Fixed 500 ms duration, so 250 ms gives 0.5. The cap at 1 stops t overshooting and makes
        // the last frame land exactly on endScale.
        float elapsed = (System.currentTimeMillis() - startTime) / 500f;
        elapsed = Math.min(1f, elapsed);
        return interpolator.getInterpolation(elapsed);
    }

    /**
     * Interpolate between the starting focus and the end focus
     * based on the current t
     */
    private void adjustTranslation(float t) {
        float targetX = startFocus.x + (endFocus.x - startFocus.x) * t;
        float targetY = startFocus.y + (endFocus.y - startFocus.y) * t;

        // Shifts the image so the tracked bitmap point sits on the interpolated screen target.
        PointF toPoint = view.transformCoordBitmapToTouch(focusX, focusY);

        view.matrix.postTranslate(targetX - toPoint.x, targetY - toPoint.y);
    }

    /**
     * Use interpolator to find the end scale based on the t, calculate the delta scale
     * to apply based on the current scale.
     */
    private double calculateDeltaScale(float t) {
        double startScale = this.startScale + (endScale - this.startScale) * t;
        return startScale / view.normalizedScale;
    }
}
