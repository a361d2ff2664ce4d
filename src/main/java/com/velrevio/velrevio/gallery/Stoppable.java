/*
 * Declares one callback, stop, taking no arguments and returning nothing.
 */
package com.velrevio.velrevio.gallery;

public interface Stoppable {
	void stop();
}
