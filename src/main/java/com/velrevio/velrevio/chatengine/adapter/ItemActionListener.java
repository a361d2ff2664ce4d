package com.velrevio.velrevio.chatengine.adapter;

/**
 * Listener for an item action.
 *
 */
public interface ItemActionListener {

    /**
     * Executes action.
     */
    void onAction();

}
