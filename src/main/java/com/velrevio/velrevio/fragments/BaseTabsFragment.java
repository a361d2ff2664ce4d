/*
 * Adds a search box to the options menu and forwards its text to the tab page on screen. It always
 * binds the chat service and passes added tabs to a hook when a subclass opts in. The last methods
 * are plain aliases of BaseTabberFragment's tab lookups and colouring.
 */
package com.velrevio.velrevio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.fragments.ChatTab;

/**
 * A tabber whose pages share the chat service this fragment binds. Each tab is handed to
 * onSecondaryTabHostAvailable as it is added when usesSecondaryTabs() is true. The toolbar's
 * search goes to the page shown.
 */
public abstract class BaseTabsFragment extends BaseTabberFragment {

    protected BaseTabsFragment(String name) {
        super(name);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, so the search box would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        // The search menu must hold an action_search item whose action view is a SearchView, or
        // this line fails.
        SearchView view = (SearchView) menu.findItem(R.id.action_search).getActionView();
        view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                Fragment page = getCurrentFragment();
                // Pages that are not BaseFragment2 get no search calls. Typing "ab" calls
                // search("ab") on the page; erasing the text to "" calls clearSearch() instead.
                if (page instanceof BaseFragment2) {
                    if (text != null && text.length() != 0) {
                        ((BaseFragment2) page).search(text);
                    } else {
                        ((BaseFragment2) page).clearSearch();
                    }
                }
                // Returning false leaves the SearchView's own handling of the event in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit counts as one more text change, so the query is sent again.
                return onQueryTextChange(query);
            }
        });
    }

    @Override
    protected boolean shouldBindChatService() {
        return true;
    }

    protected boolean usesSecondaryTabs() {
        return false;
    }

    @Override
    protected void onTabAdded(ChatTab chatTab) {
        if (usesSecondaryTabs()) {
            onSecondaryTabHostAvailable(chatTab);
        }
    }

    protected void onSecondaryTabHostAvailable(ChatTab tab) {
    }

    protected int getTabIndex(String tag) {
        return getTabPosition(tag);
    }

    protected String getCurrentTab() {
        return getCurrentTabKey();
    }

    protected void setTabColor(int colorRes) {
        setTabBackgroundColor(colorRes);
    }
}
