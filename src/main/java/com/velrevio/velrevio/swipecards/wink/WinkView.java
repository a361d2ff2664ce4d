/*
 * Callback through which WinkSender asks its view to show a loading state.
 */
package com.velrevio.velrevio.swipecards.wink;

public interface WinkView {

    void showLoading();

}
