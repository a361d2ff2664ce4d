/*
 * Base for fragments that supply their own toolbar with a search action. onCreateView inflates the
 * toolbar layout, installs it as the host's support action bar with the built-in title off, and
 * hides the custom title and progress bar until setToolbarTitle shows the title. The SearchView
 * from the search menu reports text through queryListener, which routes it to the
 * SearchableFragment given to setSearchCallback; view fields are cleared in onDestroyView and the
 * callback in onDestroy, so later calls become no-ops.
 */
package com.velrevio.velrevio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.views.CustomTextView;

public abstract class SearchToolbarFragment extends BaseFragment implements MenuItemCompat.OnActionExpandListener {

    private Toolbar toolbar;
    private CustomTextView titleView;
    private ProgressBar progressBar;
    private SearchableFragment searchCallback;
    private ActionBar actionBar;

    protected SearchToolbarFragment(String name) {
        super(name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.activity_toolbar_with_progressbar, container, false);

        toolbar = (Toolbar) fragment.findViewById(R.id.toolbar);
        titleView = (CustomTextView) toolbar.findViewById(R.id.tv_toolbar_title);
        titleView.setVisibility(View.GONE);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.pb_toolbar_title);
        progressBar.setVisibility(View.GONE);
        VelrevioUtils.tintProgressBar(progressBar, R.color.white);

        // The host must be a BaseAppCompatActivity; any other activity makes this cast fail.
        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // The toolbar's own title text stays off so only the custom title view is shown.
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
        return fragment;
    }

    protected void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    protected void setSearchCallback(SearchableFragment fragment) {
        searchCallback = fragment;
    }

    protected void setToolbarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    protected void onSearchCleared() {
        if (searchCallback != null) {
            searchCallback.onSearchCleared();
        }
    }

    protected void onSearchQuery(String query) {
        if (searchCallback != null) {
            searchCallback.onSearchQuery(query);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabling the options menu here makes the host call onCreateOptionsMenu, which installs
        // the search listener.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setHasOptionsMenu(false);
        actionBar = null;
        searchCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        progressBar = null;
        if (toolbar != null) {
            toolbar.removeAllViewsInLayout();
            toolbar = null;
        }
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // An empty or null query counts as a clear, so deleting the last character reports
            // onSearchCleared rather than a query of "".
            if (newText != null && newText.length() != 0) {
                onSearchQuery(newText);
            } else {
                onSearchCleared();
            }
            // Returning false leaves the SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submit sends the text as is, without the empty check used for text changes.
            onSearchQuery(query);
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView view = (SearchView) item.getActionView();
        view.setOnQueryTextListener(queryListener);
        MenuItemCompat.setOnActionExpandListener(item, this);
    }

    /**
     * Returning true from both expand and collapse lets the search view open and close normally.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here, since the SearchView handles it; other items go to the
        // default handling.
        return item.getItemId() == R.id.action_search || super.onOptionsItemSelected(item);
    }
}
