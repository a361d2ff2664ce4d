package com.velrevio.giphy.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrevio.giphy.GiphyDimens;
import com.velrevio.giphy.GiphyIds;

/**
 * Displays a view that explains the user that there were no search results for the requested term.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

  private TextView messageView;
  /**
   * Shared by all holders and computed only once, from the first holder that has a context.
   */
  private static int placeholderWidth;

  public PlaceholderViewHolder(View itemView) {
    super(itemView);
    bindViews(itemView);
  }

  private void bindViews(View itemView) {
    if (placeholderWidth == 0 && itemView != null && itemView.getContext() != null) {
      // Screen width minus three gaps, so 1080 px minus 3 × 16 px gives 1032 px.
      placeholderWidth = (int)
          (itemView.getContext().getResources().getDisplayMetrics().widthPixels -
              3 * itemView.getContext().getResources().getDimension(GiphyDimens.separation_between_gifs)); // to make it occupy the entire screen
    }
    messageView = (TextView) itemView.findViewById(GiphyIds.tv_giphy_list_placeholder);

    // A zero or negative result leaves the layout width untouched.
    if (placeholderWidth > 0) {
      messageView.getLayoutParams().width = placeholderWidth;
    }
  }

  public void setPlaceholderText(String message) {
    messageView.setText(message);
  }
}
