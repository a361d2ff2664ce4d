/*
 * Hosts a toolbar, a tab strip and a view pager whose pages come from the shared tabs list, which
 * subclasses fill through addTab. The adapter built in onCreate reads that same list, and
 * onCreateView gives one custom strip view to each tab present at that moment, so tabs should be
 * added before the view is created. Two page listeners keep every ChatTab's selected flag in step
 * with the pager and pass the new page's tag to onTabChanged. onDestroyView drops the view
 * references, which turns the view-dependent helpers into no-ops, and onDestroy releases and
 * clears the tabs.
 */
package com.velrevio.velrevio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.chatengine.fragments.ChatTab;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.views.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabberFragment extends BaseFragment {

    /**
     * TabPagerAdapter reads this list directly for its page count and page fragments, so list
     * order is page order.
     */
    final List<ChatTab> tabs = new ArrayList<>();
    protected CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    protected BaseTabberFragment(final String name) {
        super(name);
    }

    /**
     * onTabAdded runs before the tab is appended, so inside the hook tabs.size() does not yet
     * count it; for the first tab the hook sees a size of 0.
     */
    protected void addTab(final String key, final String name, final Fragment fragment) {
        final ChatTab chatTab = new ChatTab(getContext(), key, name, fragment);
        onTabAdded(chatTab);
        tabs.add(chatTab);
    }

    protected void onTabAdded(final ChatTab chatTab) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance on the child fragment manager, so the page fragments
        // are nested in this fragment and the adapter survives view recreation until onDestroy.
        pagerAdapter = new TabPagerAdapter(this, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fr_base_tabber, container, false);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        final BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayShowTitleEnabled(false);
        }

        tabLayout = (TabLayout) root.findViewById(R.id.tablayout);

        viewPager = (CustomViewPager) root.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one strip tab per adapter page, so getTabAt(index) below
        // exists for every entry in tabs. Without auto refresh, a replaced tab fragment keeps the
        // custom tab views set below.
        tabLayout.setupWithViewPager(viewPager, false);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Flags only the page at the new position as selected; with three tabs and position 2 the
        // flags become false, false, true.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int index = 0; index < tabs.size(); index++)
                    tabs.get(index).setSelected(position == index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The first tab is flagged by hand because no page selection event fires for the starting
        // page 0.
        for (int index = 0; index < tabs.size(); index++) {
            if (index == 0)
                tabs.get(index).setSelected(true);
            tabLayout.getTabAt(index).setCustomView(tabs.get(index).getView());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Skips positions past the end of the list, for example after onDestroy has
                // cleared it.
                if (tabs != null && tabs.size() > position)
                    onTabChanged(tabs.get(position).getTag());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return root;
    }

    protected void onTabChanged(final String tag) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the children and nulling each reference keeps no view alive past the destroyed
        // hierarchy; the null checks elsewhere then make those helpers do nothing until the next
        // onCreateView.
        if (viewPager != null) {
            viewPager.removeAllViewsInLayout();
            viewPager = null;
        }
        if (tabLayout != null) {
            tabLayout.removeAllViewsInLayout();
            tabLayout = null;
        }
        if (toolbar != null) {
            toolbar.removeAllViewsInLayout();
            toolbar = null;
        }
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each tab is released before the list is emptied, so the same ChatTab objects are never
        // reused after destruction.
        if (tabs != null) {
            for (int index = 0; index < tabs.size(); index++)
                tabs.get(index).release();
            tabs.clear();
        }

        pagerAdapter = null;
    }

    /**
     * Maps the strip's selected position to a tab's fragment; it returns null when there is no
     * view or the position is not below the list size.
     */
    protected Fragment getCurrentFragment() {
        if (tabLayout != null) {
            final int tabPos = tabLayout.getSelectedTabPosition();
            if (tabs.size() > tabPos) {
                final ChatTab tab = tabs.get(tabPos);
                return tab != null ? tab.getFragment() : null;
            }
        }
        return null;
    }

    protected String getCurrentTabKey() {
        // The cast requires the current page to be a BaseFragment, and the result is that
        // fragment's name rather than the ChatTab tag.
        final BaseFragment fragment = (BaseFragment) getCurrentFragment();
        return fragment != null ? fragment.getName() : null;
    }

    /**
     * Linear search by tag that returns the first matching index, or -1 when the tag is null or
     * not found.
     */
    protected int getTabPosition(final String tabFragment) {
        if (tabs != null && tabFragment != null) {
            int index = 0;
            for (final ChatTab tab : tabs) {
                final String tag = tab.getTag();
                if (tabFragment.equals(tag))
                    return index;
                index++;
            }
        }
        return -1;
    }

    /**
     * Swaps the fragment of the first tab whose tag matches and notifies the adapter; because the
     * adapter reports POSITION_NONE for every page, all pages are rebuilt and pick up the new
     * fragment.
     */
    protected void setTabFragment(final String tabFragment, final Fragment fragment) {
        if (tabFragment != null && fragment != null)
            for (final ChatTab tab : tabs) {
                final String tag = tab.getTag();
                if (tabFragment.equals(tag)) {
                    tab.setFragment(fragment);
                    pagerAdapter.notifyDataSetChanged();
                    return;
                }
            }
    }

    /**
     * The color is resolved once and applied to both bars; either bar is skipped while no view
     * exists.
     */
    protected void setTabBackgroundColor(final int colorResource) {
        final int color = VelrevioUtils.getColor(getContext(), colorResource);
        if (toolbar != null)
            toolbar.setBackgroundColor(color);
        if (tabLayout != null)
            tabLayout.setBackgroundColor(color);
    }

    /**
     * Does nothing while there is no view.
     */
    protected void selectTab(int index) {
        if (viewPager != null && tabs.size() >= index) {
            viewPager.setCurrentItem(index);
        }
    }
}
