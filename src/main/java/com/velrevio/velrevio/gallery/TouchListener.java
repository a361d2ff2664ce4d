/*
 * Handles every touch on the TouchImageView. Events go first to its scale and gesture detectors,
 * which may change its state, and then one-finger dragging pans the image matrix. After every
 * event the matrix is applied to the view and the user's touch listener and the view's stop
 * listener are called. The event is always reported as handled.
 */
package com.velrevio.velrevio.gallery;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

	final TouchImageView touchImageView;
	/**
	 * Position of the previous event in the drag, so each move translates by the step since then
	 * rather than since the down event.
	 */
	private PointF lastTouch;

	TouchListener(TouchImageView touchImageView) {
		this.touchImageView = touchImageView;
		this.lastTouch = new PointF();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchImageView.scaleDetector.onTouchEvent(event);
		touchImageView.gestureDetector.onTouchEvent(event);

		PointF currentTouch = new PointF(event.getX(), event.getY());

		// Drags are not handled during ZOOM or ANIMATE_ZOOM, so a pinch does not also pan.
		if (touchImageView.state == TouchState.NONE || touchImageView.state == TouchState.DRAG || touchImageView.state == TouchState.FLING) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouch.set(currentTouch);
					if (touchImageView.fling != null) {
						touchImageView.fling.cancel();
					}
					touchImageView.setState(TouchState.DRAG);
					break;

				case MotionEvent.ACTION_MOVE:
					if (touchImageView.state == TouchState.DRAG) {
						// Example: last point (100, 200) and new point (110, 195) give deltas 10
						// and -5 before correction.
						float deltaX = currentTouch.x - lastTouch.x;
						float deltaY = currentTouch.y - lastTouch.y;

						// The raw delta is passed through getFixDragTrans with view and image
						// sizes before translating. fixTranslation then adjusts the resulting matrix.
						float fixTransX = touchImageView.getFixDragTrans(deltaX, touchImageView.viewWidth, touchImageView.getImageWidth());
						float fixTransY = touchImageView.getFixDragTrans(deltaY, touchImageView.viewHeight, touchImageView.getImageHeight());
						touchImageView.matrix.postTranslate(fixTransX, fixTransY);
						touchImageView.fixTranslation();
						lastTouch.set(currentTouch.x, currentTouch.y);
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					touchImageView.setState(TouchState.NONE);
					break;
			}
		}

		touchImageView.setImageMatrix(touchImageView.matrix);

		// User-defined OnTouchListener
		if (touchImageView.userTouchListener != null) {
			touchImageView.userTouchListener.onTouch(v, event);
		}

		if (touchImageView.touchImageViewListener != null) {
			touchImageView.touchImageViewListener.stop();
		}

		// indicate event was handled
		return true;
	}

}
