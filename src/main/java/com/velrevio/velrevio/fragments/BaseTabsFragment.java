package com.velrevio.velrevio.fragments;

import com.velrevio.velrevio.chatengine.fragments.ChatTab;

/**
 * A tabber whose pages share the chat service this fragment binds. Each tab is handed to
 * onSecondaryTabHostAvailable as it is added when usesSecondaryTabs() is true.
 */
public abstract class BaseTabsFragment extends BaseTabberFragment {

    protected BaseTabsFragment(String name) {
        super(name);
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
