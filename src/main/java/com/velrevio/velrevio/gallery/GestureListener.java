/*
 * Turns taps, long presses, flings and double taps found by a GestureDetector into actions on the
 * shared TouchImageView, reading and writing its fields directly. An optional doubleTapListener on
 * the view gets first say on single and double taps. Flings and double-tap zoom run by posting
 * animator objects with compatPostOnAnimation.
 */
package com.velrevio.velrevio.gallery;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

	final TouchImageView touchImageView;

	GestureListener(TouchImageView touchImageView) {
		super();
		this.touchImageView = touchImageView;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// With a listener set, its result is returned and performClick is not called.
		if (touchImageView.doubleTapListener != null) {
			return touchImageView.doubleTapListener.onSingleTapConfirmed(e);
		}
		return touchImageView.performClick();
	}

	@Override
	public void onLongPress(MotionEvent e) {
		touchImageView.performLongClick();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only one fling runs at a time: the previous one is cancelled before the view's fling
		// field is replaced.
		if (touchImageView.fling != null) {
			touchImageView.fling.cancel();
		}
		touchImageView.fling = new FlingAnimator(touchImageView, (int) velocityX, (int) velocityY);
		touchImageView.compatPostOnAnimation(touchImageView.fling);
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean consumed = false;
		if (touchImageView.doubleTapListener != null) {
			consumed = touchImageView.doubleTapListener.onDoubleTap(e);
		}
		// Zooms only when no gesture is active. Example with minScale 1 and maxScale 3: at scale 1
		// it animates to 3, and at any other scale, such as 2.5, it animates back to 1.
		if (touchImageView.state == TouchState.NONE) {
			float targetZoom = (touchImageView.normalizedScale == touchImageView.minScale) ? touchImageView.maxScale : touchImageView.minScale;
			ZoomAnimator doubleTap = new ZoomAnimator(touchImageView, targetZoom, e.getX(), e.getY(), false);
			touchImageView.compatPostOnAnimation(doubleTap);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return touchImageView.doubleTapListener != null ? touchImageView.doubleTapListener.onDoubleTapEvent(e) : false;
	}

}
