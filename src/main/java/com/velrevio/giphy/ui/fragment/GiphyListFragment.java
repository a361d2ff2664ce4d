/*
 * Hosts a horizontal gif list driven by a SearchPresenter. onCreate builds a SearchPager from
 * settings in the arguments or saved state. onCreateView inflates the layout, wires the adapter,
 * layout manager and page-loading scroll listener, then creates the presenter with this fragment
 * as its view. The presenter then calls the GiphyListView methods to switch among the loading,
 * error and content children, append or clear gifs, toggle the footer, and enable or reset paging.
 * onCreate must run before onCreateView so the repository exists when the presenter is built, and
 * setClickListener only reaches the adapter if it is called before the view is created.
 */
package com.velrevio.giphy.ui.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrevio.giphy.GiphyDimens;
import com.velrevio.giphy.GiphyIds;
import com.velrevio.giphy.Layout;
import com.velrevio.giphy.api.SearchService;
import com.velrevio.giphy.network.GiphyClient;
import com.velrevio.giphy.network.GiphyRepository;
import com.velrevio.giphy.callback.ItemListener;
import com.velrevio.giphy.callback.OffsetListener;
import com.velrevio.giphy.model.GifData;
import com.velrevio.giphy.presenter.SearchPresenter;
import com.velrevio.giphy.view.GiphyListView;
import com.velrevio.giphy.paging.SearchPager;
import com.velrevio.giphy.ui.adapter.GiphyListAdapter;
import com.velrevio.giphy.ui.views.CustomViewSwitcher;
import com.velrevio.giphy.ui.views.RightSpacingDecoration;
import com.velrevio.giphy.ui.views.scroll.PageLoadingScrollListener;

import org.solovyev.android.views.llm.LinearLayoutManager;

import java.util.List;

/**
 * This fragment allows for easy integration of the library in activities or fragments.
 * <p>
 * It holds a RecyclerView with horizontal scrolling. Every item is a gif, and they will just load as
 * the user scrolls through the list.
 * <p>
 * Searching is bound to this fragment; gif selections can be observed by using
 * {@link #setClickListener(ItemListener)}.
 */
public class GiphyListFragment extends Fragment implements GiphyListView {

  private GiphyListAdapter adapter;
  private CustomViewSwitcher viewSwitcher;
  private RecyclerView recyclerView;

  private String placeholderText;
  private String errorText;
  private int progressColor;
  /**
   * Created anew on each onCreateView and detached in onDestroy.
   */
  private SearchPresenter presenter;
  private SearchPager repository;
  private PageLoadingScrollListener scrollListener;
  private ItemListener clickListener;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On first creation the settings come from the fragment arguments. After recreation they also
    // come from the arguments unless the saved state holds the same keys.
    if (savedInstanceState == null || !savedInstanceState.containsKey("BUNDLE_EXTRA_KEY_GIPHY_API_KEY")) {
      savedInstanceState = getArguments();
    }

    // bindViews passes this straight to setColorFilter, so it is treated as a color value there.
    this.progressColor = savedInstanceState.getInt("BUNDLE_EXTRA_KEY_GIPHY_PROGRESS_COLOR_RESOURCE_ID");
    this.errorText = savedInstanceState.getString("BUNDLE_EXTRA_KEY_GIPHY_ERROR_TEXT");
    this.placeholderText = savedInstanceState.getString("BUNDLE_EXTRA_KEY_GIPHY_PLACEHOLDER_TEXT");

    // Wraps the client, built from the API key and context, in a repository, a service and then a
    // pager; the page size falls back to 0 when the key is absent, because Bundle.getInt defaults
    // to 0.
    repository = new SearchPager(new SearchService(
        new GiphyRepository(
            new GiphyClient(
                savedInstanceState.getString("BUNDLE_EXTRA_KEY_GIPHY_API_KEY"),
                getContext()
            )
        )
    ), savedInstanceState.getInt("BUNDLE_EXTRA_KEY_GIFS_PER_PAGE"));

    // Sets the query on the pager before any presenter exists.
    if (savedInstanceState.containsKey("BUNDLE_KEY_GIPHY_INITIAL_SEARCH_TERM")) {
      repository.setQuery(savedInstanceState.getString("BUNDLE_KEY_GIPHY_INITIAL_SEARCH_TERM"));
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(Layout.fr_giphy_list, container, false);
    bindViews(view);
    // Runs after bindViews, so the adapter, switcher and scroll listener are already set when the
    // presenter receives this view.
    initPresenter();
    return view;
  }

  @Override
  public void onDestroyView() {
    if (viewSwitcher != null) {
      viewSwitcher.removeAllViewsInLayout();
      // With the field cleared, the show* methods do nothing between onDestroyView and a new
      // onCreateView.
      viewSwitcher = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the listener so it is not handed to an adapter created later; the presenter is
    // detached only if a view was ever created.
    clickListener = null;
    if (presenter != null) {
      presenter.detach();
    }
  }

  @Override
  public void showLoading() {
    // The null check makes calls that arrive while no view exists do nothing.
    if (viewSwitcher != null) {
      viewSwitcher.setDisplayedChildId(GiphyIds.vg_loading);
    }
  }

  @Override
  public void showError() {
    if (viewSwitcher != null) {
      viewSwitcher.setDisplayedChildId(GiphyIds.vg_error);
    }
  }

  @Override
  public void showContent() {
    if (viewSwitcher != null) {
      viewSwitcher.setDisplayedChildId(GiphyIds.vg_container);
    }
  }

  @Override
  public void showGifs(List<GifData> gifs) {
    if (adapter != null) {
      // Appends rather than replaces; if the list was empty, the adapter also removes the
      // placeholder row that now follows the new items.
      adapter.appendGifs(gifs);
    }
  }

  @Override
  public void clearGifs() {
    if (adapter != null) {
      // Passing null empties the adapter, which then reports one item, the placeholder row.
      adapter.setGifs(null);
    }
  }

  @Override
  public void hideFooter() {
    // The check skips notifyDataSetChanged when the footer is already hidden.
    if (adapter != null && adapter.isFooterShown()) {
      adapter.hideFooter();
    }
  }

  @Override
  public void resetPagination() {
    // Turns paging off before resetting it; enablePagination turns it back on later.
    if (scrollListener != null && scrollListener.isEnabled()) {
      scrollListener.disable();
      scrollListener.reset();
    }
  }

  @Override
  public void scrollToTop() {
    if (recyclerView != null) {
      recyclerView.scrollToPosition(0);
    }
  }

  @Override
  public void showFooter() {
    if (adapter != null && !adapter.isFooterShown()) {
      adapter.showFooter();
    }
  }

  @Override
  public void enablePagination() {
    if (scrollListener != null && !scrollListener.isEnabled()) {
      scrollListener.enable();
    }
  }

  @Override
  public void setPagingCallback(OffsetListener listener) {
    // Does nothing before onCreateView, since both fields are set only in setupRecyclerView.
    if (scrollListener != null && recyclerView != null) {
      scrollListener.setListener(listener);
      recyclerView.addOnScrollListener(scrollListener);
    }
  }

  /**
   * Calls the presenter to perform the search.
   *
   * @param keyword term to search
   */
  @SuppressWarnings("unused")
  public void setSearchTerm(String keyword) {
    // Ignored until onCreateView has created the presenter.
    if (presenter != null) {
      presenter.search(keyword);
    }
  }

  /**
   * Sets a click listener for the gifs in the adapter.
   *
   * @param clickListener gif selection detector
   */
  public void setClickListener(ItemListener clickListener) {
    this.clickListener = clickListener;
  }

  private void initPresenter() {
    this.presenter = new SearchPresenter(this, repository);
  }

  private void bindViews(View view) {
    viewSwitcher = (CustomViewSwitcher) view.findViewById(GiphyIds.view_switcher);
    // The list, progress bar and error text are all looked up inside the switcher.
    recyclerView = (RecyclerView) viewSwitcher.findViewById(GiphyIds.rv_gifs);

    ProgressBar pbar = (ProgressBar) viewSwitcher.findViewById(GiphyIds.pb_giphy_list);
    // SRC_IN tints the indeterminate drawable with progressColor while keeping the drawable's
    // shape.
    pbar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

    ((TextView) viewSwitcher.findViewById(GiphyIds.tv_giphy_list_error)).setText(errorText);

    setupRecyclerView();
  }

  private void setupRecyclerView() {
    // The same instance is handed to the scroll listener below, so paging follows this horizontal
    // layout.
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

    // The listener and placeholder text are copied into the adapter only here; later changes to
    // the fields do not reach it.
    adapter = new GiphyListAdapter();
    adapter.setClickListener(clickListener);
    adapter.setPlaceholderText(placeholderText);

    scrollListener = new PageLoadingScrollListener(layoutManager);

    recyclerView.setLayoutManager(layoutManager);
    // The dimension is truncated to whole pixels for the spacing added to the right of each item.
    recyclerView.addItemDecoration(
        new RightSpacingDecoration(
            (int) getResources().getDimension(GiphyDimens.separation_between_gifs)
        )
    );
    recyclerView.setAdapter(adapter);
  }
}
