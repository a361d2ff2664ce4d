/*
 * Display states that the presenter and its listener switch the share screen between.
 */
package com.velrevio.velrevio.swipecards.share;

import java.util.List;

public interface ShareView {

    void showLoading();

    void showEmpty();

    void showResults(List<?> results);

}
