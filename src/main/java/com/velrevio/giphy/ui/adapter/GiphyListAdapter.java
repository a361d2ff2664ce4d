package com.velrevio.giphy.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.giphy.Layout;
import com.velrevio.giphy.callback.ItemListener;
import com.velrevio.giphy.model.GifData;
import com.velrevio.giphy.ui.holder.FooterViewHolder;
import com.velrevio.giphy.ui.holder.GifViewHolder;
import com.velrevio.giphy.ui.holder.PlaceholderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the {@link android.support.v7.widget.RecyclerView.Adapter} for the {@link
 * com.velrevio.giphy.ui.fragment.GiphyListFragment}.
 * <p>
 * It allows for multiple view types (loading gifs, empty state, etc), based on the data set's
 * state.
 */
public class GiphyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<GifData> gifs = new ArrayList<>();
  private ItemListener clickListener;
  private boolean footerVisible;
  private String placeholderText;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof GifViewHolder) {
      ((GifViewHolder) holder).bind(getItem(position));
    } else if (holder instanceof PlaceholderViewHolder) {
      ((PlaceholderViewHolder) holder).setPlaceholderText(placeholderText);
    }
  }

  /**
   * An empty list still counts one row for the placeholder. Otherwise a visible footer adds one
   * row after the gifs, so 10 gifs with the footer gives 11.
   */
  @Override
  public int getItemCount() {
    int itemCount = getGifCount();

    if (itemCount == 0) { // to show the placeholder
      itemCount++;
    } else if (footerVisible) { // to show the footer
      itemCount++;
    }

    return itemCount;
  }

  /**
   * The placeholder takes precedence: with no gifs the only row is always the placeholder, even
   * when the footer flag is set.
   */
  @Override
  public int getItemViewType(int position) {
    return showsPlaceholder()
        ? ViewType.PLACEHOLDER.getValue()
        : isFooterPosition(position)
          ? ViewType.FOOTER.getValue()
          : ViewType.ITEM.getValue();
  }

  /**
   * Returns null for any position outside the gif list, such as the footer row.
   */
  private GifData getItem(int position) {
    return isValidPosition(position) ? gifs.get(position) : null;
  }

  private boolean isValidPosition(int position) {
    return getGifCount() > position && position >= 0;
  }

  /**
   * Returns a null holder when the int maps to no ViewType.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewType type = ViewType.fromValue(viewType);
    RecyclerView.ViewHolder viewHolder = null;

    if (type != null) {
      switch (type) {
        case PLACEHOLDER:
          viewHolder = createPlaceholderViewHolder(parent);
          break;
        case FOOTER:
          viewHolder = createFooterViewHolder(parent);
          break;
        case ITEM:
        default:
          viewHolder = createGifViewHolder(parent);
          break;
      }
    }

    return viewHolder;
  }

  private RecyclerView.ViewHolder createGifViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(Layout.v_item_giphy_list, parent, false);
    return new GifViewHolder(v, clickListener);
  }

  private RecyclerView.ViewHolder createPlaceholderViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(Layout.v_item_giphy_list_placeholder, parent, false);
    return new PlaceholderViewHolder(v);
  }

  private RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(Layout.v_item_giphy_list_footer, parent, false);
    return new FooterViewHolder(v);
  }

  /**
   * A null list counts as empty.
   */
  private int getGifCount() {
    return gifs != null ? gifs.size() : 0;
  }

  private boolean showsPlaceholder() {
    return getGifCount() == 0 && getItemCount() == 1;
  }

  /**
   * The footer is the last row, but only while the flag is set.
   */
  private boolean isFooterPosition(int position) {
    return footerVisible && position == (getItemCount() - 1);
  }

  /**
   * Clears current gifs and replaces them with the given ones.
   * @param gifs new gifs to show
   */
  public void setGifs(List<GifData> gifs) {
    // With null or empty input the list stays empty, and the only row left is the placeholder.
    this.gifs.clear();

    if (gifs != null && gifs.size() > 0) {
      this.gifs.addAll(gifs);
    }

    notifyDataSetChanged();
  }

  /**
   * Appends the given gifs to the current set.
   * @param newGifs gifs to be added.
   */
  public void appendGifs(List<GifData> newGifs) {
    // Null or empty input is ignored and sends no insert notification.
    if (newGifs == null || newGifs.size() == 0) {
      return;
    }

    final int start = gifs.size();
    gifs.addAll(newGifs);
    notifyItemRangeInserted(start, newGifs.size());
    if (start == 0) notifyItemRemoved(newGifs.size()); // the placeholder row, now after them
  }

  /**
   * Displays the loading view at the bottom of the current list.
   */
  public void showFooter() {
    footerVisible = true;
    notifyDataSetChanged();
  }

  /**
   * Hides the loading footer view.
   */
  public void hideFooter() {
    footerVisible = false;
    notifyDataSetChanged();
  }

  /**
   * Returns whether the footer is currently displayed or not.
   * @return True if footer is visible, false if it's hidden.
   */
  public boolean isFooterShown() {
    return footerVisible;
  }

  /**
   * Updates the placeholder message.
   * @param message placeholder message to show.
   */
  public void setPlaceholderText(String message) {
    this.placeholderText = message;
  }

  /**
   * Sets up a {@link ItemListener} for the adapter.
   * @param clickListener callback for when a gif is selected
   */
  public void setClickListener(ItemListener clickListener) {
    this.clickListener = clickListener;
  }
}
