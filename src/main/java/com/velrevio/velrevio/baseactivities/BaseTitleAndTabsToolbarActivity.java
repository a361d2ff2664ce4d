package com.velrevio.velrevio.baseactivities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.fragments.ChatTab;

import java.util.ArrayList;
import java.util.List;

/**
 * A toolbar screen whose content is a tab strip over a pager of fragments. Tabs are added before
 * super.onCreate; the pager then starts on getInitialTabIndex().
 */
public abstract class BaseTitleAndTabsToolbarActivity extends BaseToolbarActivity {
    final List<ChatTab> tabs = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Runs in onCreate once the toolbar is the action bar: title, colour and home button.
     */
    protected abstract void setupTabs();

    @Override
    protected final void setupToolbarContent() {
        setupTabs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toolbar_tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabsPagerAdapter(this, getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        if (getInitialTabIndex() < tabs.size()) {
            viewPager.setCurrentItem(getInitialTabIndex());
        }
    }

    protected int getInitialTabIndex() {
        return 0;
    }

    protected void addTab(String title, String tag, Fragment fragment) {
        tabs.add(new ChatTab(this, title, tag, fragment));
    }

    /**
     * Drops the tab strip, leaving the first page alone on screen.
     */
    protected void removeTabs() {
        setTabsVisible(false);
    }

    protected void setTabsVisible(boolean visible) {
        if (tabLayout != null) {
            tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    protected Fragment getCurrentFragment() {
        if (viewPager != null && viewPager.getCurrentItem() < tabs.size()) {
            return tabs.get(viewPager.getCurrentItem()).getFragment();
        }
        return null;
    }
}
