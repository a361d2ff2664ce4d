package com.velrevio.velrevio.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of TabViews; selecting one shows its fragment in the container. Each tab's fragment is
 * created from TabView.getRelatedFragment() and kept under TabView.getRelatedFragmentTag().
 */
public class TabBarView extends LinearLayout {
    private FragmentManager fragmentManager;
    private int containerId;
    private String currentTag;
    private final List<TabView> tabs = new ArrayList<>();

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void init(FragmentManager fragmentManager, int containerId, List<TabView> tabs) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        setTabs(tabs);
    }

    /**
     * Replaces the tabs. The fragment on screen stays until a tab is selected.
     */
    public void setTabs(List<TabView> newTabs) {
        tabs.clear();
        removeAllViews();
        if (newTabs != null) {
            for (int i = 0; i < newTabs.size(); i++) {
                final int position = i;
                TabView tab = newTabs.get(i);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(position, null);
                    }
                });
                tabs.add(tab);
                addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /**
     * The tag of the selected tab's fragment. Before any selection it is the tag of the fragment
     * in the container, which survives the activity being recreated.
     */
    public String getCurrentFragmentTag() {
        if (currentTag == null && fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(containerId);
            if (fragment != null) {
                currentTag = fragment.getTag();
            }
        }
        return currentTag;
    }

    public int getTabPosition(String tag) {
        if (tag != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tag.equals(tabs.get(i).getRelatedFragmentTag())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Marks the tab with this tag as selected without changing the fragment.
     */
    public void setSelectedTab(String tag) {
        for (TabView tab : tabs) {
            if (tag != null && tag.equals(tab.getRelatedFragmentTag())) {
                tab.select();
            } else {
                tab.deselect();
            }
        }
    }

    /**
     * Shows the tab's fragment, creating it when it is not the one on screen. A
     * "selected_current_secondary_tab" in args is handed to the new fragment's arguments.
     */
    public void selectTab(int position, Bundle args) {
        if (position < 0 || position >= tabs.size() || fragmentManager == null) {
            return;
        }
        TabView tab = tabs.get(position);
        String tag = tab.getRelatedFragmentTag();
        if (!tag.equals(getCurrentFragmentTag())) {
            Bundle fragmentArgs = new Bundle();
            if (args != null && args.containsKey("selected_current_secondary_tab")) {
                fragmentArgs.putString("selected_current_secondary_tab", args.getString("selected_current_secondary_tab"));
            }
            Fragment fragment = Fragment.instantiate(getContext(), tab.getRelatedFragment().getName(), fragmentArgs);
            fragmentManager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
            currentTag = tag;
        }
        setSelectedTab(tag);
    }
}
