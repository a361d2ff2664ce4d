/*
 * Keeps at most one ShareSearchTask running for its ShareView. Each search cancels the previous
 * task and starts a new one with a PresenterResultListener that reads view only when results
 * arrive. release cancels the task and clears view, so nothing reaches the view afterwards.
 * Loading is shown as soon as the presenter is constructed.
 */
package com.velrevio.velrevio.swipecards.share;

import com.velrevio.velrevio.chatengine.ChatService;

public class ShareSearchPresenter {

    /**
     * Package-private so that PresenterResultListener can read it at delivery time.
     */
    ShareView view;
    private ShareSearchTask searchTask;

    public ShareSearchPresenter(ShareView view) {
        this.view = view;
        if (this.view != null) {
            this.view.showLoading();
        }
    }

    public void release() {
        this.cancelSearch();
        this.view = null;
    }

    public void search(ChatService chatService, String query) {
        this.startSearch(chatService, query);
    }

    private void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    private void startSearch(ChatService chatService, String query) {
        this.cancelSearch();
        searchTask = new ShareSearchTask(chatService, query, createCallback(query));
        searchTask.execute();
    }

    private SearchResultListener createCallback(String query) {
        return new PresenterResultListener(this, query);
    }
}
