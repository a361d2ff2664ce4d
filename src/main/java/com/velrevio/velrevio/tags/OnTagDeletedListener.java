package com.velrevio.velrevio.tags;

/**
 * Listens on tag deleted actions
 */
public interface OnTagDeletedListener {
	/**
	 * Triggered on tag deleted
	 * @param tagView
	 */
	void onTagDeleted(Tag tagView);
}
