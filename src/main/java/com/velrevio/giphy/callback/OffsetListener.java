/*
 * Callback fired when the list's paging asks for another page.
 */
package com.velrevio.giphy.callback;

public interface OffsetListener {
    void onPageChanged(int pageOffset);
}
