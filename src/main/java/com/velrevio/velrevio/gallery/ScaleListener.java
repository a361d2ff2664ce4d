/*
 * Drives pinch zoom on the shared TouchImageView. The view stays in ZOOM state while a pinch
 * lasts, and each scale step goes to scaleImage at the pinch focus. On release, a zoom that ended
 * outside minScale..maxScale is animated back to the nearest limit around the view's center.
 */
package com.velrevio.velrevio.gallery;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final TouchImageView touchImageView;

	ScaleListener(TouchImageView touchImageView) {
		super();
		this.touchImageView = touchImageView;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		touchImageView.setState(TouchState.ZOOM);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		touchImageView.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
		// The view's listener is stopped on every scale step, not once per gesture.
		if (touchImageView.touchImageViewListener != null) {
			touchImageView.touchImageViewListener.stop();
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
		touchImageView.setState(TouchState.NONE);
		boolean animateToZoomBoundary = false;
		float targetZoom = touchImageView.normalizedScale;
		// Example with range 1..3: ending at 3.4 animates to 3, ending at 0.8 animates to 1, and
		// ending at 2 posts nothing.
		if (touchImageView.normalizedScale > touchImageView.maxScale) {
			targetZoom = touchImageView.maxScale;
			animateToZoomBoundary = true;
		} else if (touchImageView.normalizedScale < touchImageView.minScale) {
			targetZoom = touchImageView.minScale;
			animateToZoomBoundary = true;
		}

		if (animateToZoomBoundary) {
			ZoomAnimator scaler = new ZoomAnimator(touchImageView, targetZoom, touchImageView.viewWidth / 2, touchImageView.viewHeight / 2, true);
			touchImageView.compatPostOnAnimation(scaler);
		}
	}

}
