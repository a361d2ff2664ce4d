/*
 * Routes the chat service's arrival and the toolbar's search text to no-op hooks that pages
 * override. Binding happens only when isServiceRequired() returns true. The binding callback runs
 * BaseFragment's handler and then the typed hook; setChatService stores the given service and
 * calls the same hook. A query flows onSearchQuery, search, onSearchQueryChanged, searchFriends;
 * clearing flows onSearchCleared, clearSearch, onSearchCancelled.
 */
package com.velrevio.velrevio.fragments;

import android.content.ComponentName;
import android.os.IBinder;

import com.velrevio.velrevio.chatengine.ChatService;

/**
 * A list page that works on the chat service and can be searched. The service comes either from
 * its own binding (isServiceRequired) or from the hosting fragment (setChatService); both reach
 * onChatServiceConnected(ChatService).
 */
public abstract class BaseFragment2 extends BaseFragment implements SearchableFragment {

    protected BaseFragment2(String name) {
        super(name);
    }

    protected boolean isServiceRequired() {
        return false;
    }

    @Override
    protected boolean shouldBindChatService() {
        return isServiceRequired();
    }

    @Override
    protected void onChatServiceConnected(ComponentName name, IBinder service) {
        onServiceConnected(name, service);
    }

    /**
     * A subclass that overrides this without calling it skips both BaseFragment's handler and the
     * typed hook.
     */
    protected void onServiceConnected(ComponentName name, IBinder service) {
        super.onChatServiceConnected(name, service);
        // The hook gets whatever the inherited chatService field holds once BaseFragment's handler
        // has returned.
        onChatServiceConnected(chatService);
    }

    @Override
    public void setChatService(ChatService chatService) {
        super.setChatService(chatService);
        onChatServiceConnected(chatService);
    }

    public void onChatServiceConnected(ChatService chatService) {
    }

    public void search(String query) {
        onSearchQueryChanged(query);
    }

    public void clearSearch() {
        onSearchCancelled();
    }

    public void onSearchQueryChanged(String query) {
        searchFriends(query);
    }

    public void onSearchCancelled() {
    }

    public void searchFriends(String query) {
    }

    @Override
    public void onSearchQuery(String query) {
        search(query);
    }

    @Override
    public void onSearchCleared() {
        clearSearch();
    }
}
