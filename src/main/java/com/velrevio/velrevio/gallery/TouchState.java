/*
 * Gesture modes of the image view that the listeners check and set.
 */
package com.velrevio.velrevio.gallery;

enum TouchState {
	NONE,
	DRAG,
	ZOOM,
	FLING,
	ANIMATE_ZOOM
}
