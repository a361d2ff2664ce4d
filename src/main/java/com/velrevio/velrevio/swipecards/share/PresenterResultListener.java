/*
 * Passes a finished search to the presenter's view, reading presenter.view only when results
 * arrive, so nothing is shown after release() has cleared it. The empty state is shown only for an
 * empty query with no results. With a query, even zero matches go to showResults, so the list
 * stays on screen.
 */
package com.velrevio.velrevio.swipecards.share;

import com.velrevio.velrevio.ui.StringUtils;

import java.util.List;

class PresenterResultListener implements SearchResultListener {

    final ShareSearchPresenter presenter;
    final String query;

    PresenterResultListener(ShareSearchPresenter presenter, String query) {
        this.presenter = presenter;
        this.query = query;
    }

    @Override
    public void onResults(List<Object> results) {
        if (presenter.view != null) {
            if (StringUtils.isEmpty(query) && (results == null || results.size() == 0)) {
                presenter.view.showEmpty();
            } else {
                presenter.view.showResults(results);
            }
        }
    }
}
