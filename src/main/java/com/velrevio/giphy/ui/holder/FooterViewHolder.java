package com.velrevio.giphy.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Displays a loading view in the {@link com.velrevio.giphy.ui.adapter.GiphyListAdapter} while the
 * next page of gifs is loading.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

  /**
   * Holds no state. The footer layout is shown as inflated.
   */
  public FooterViewHolder(View itemView) {
    super(itemView);
  }
}
