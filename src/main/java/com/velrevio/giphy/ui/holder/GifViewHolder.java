/*
 * Shows one gif in the list. bind stores the GifData, sets the image view's width from the small
 * image's aspect ratio, and loads that image's URL through GiphyController with a small
 * placeholder drawable. The whole item view is the click target, and a click passes the last bound
 * gif to the ItemListener given at construction.
 */
package com.velrevio.giphy.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.giphy.GiphyDrawables;
import com.velrevio.giphy.GiphyController;
import com.velrevio.giphy.GiphyDimens;
import com.velrevio.giphy.GiphyIds;
import com.velrevio.giphy.callback.ItemListener;
import com.velrevio.giphy.model.GifData;
import com.velrevio.giphy.model.GifImage;

/**
 * Displays a single gif of the list and reports clicks on it.
 */
public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  private ImageView thumbnail;
  private GifData gif;
  private ItemListener clickListener;

  public GifViewHolder(View itemView, ItemListener clickListener) {
    super(itemView);
    this.clickListener = clickListener;
    bindViews(itemView);
  }

  private void bindViews(View itemView) {
    thumbnail = (ImageView) itemView.findViewById(GiphyIds.iv_giphy_list_item);

    itemView.setOnClickListener(this);
  }

  private void applyAspectRatio(GifImage giphyImage) {
    if (giphyImage == null || thumbnail == null || thumbnail.getContext() == null ||
        giphyImage.getAspectRatio() == 0) {
      return;
    }

    float finalHeight = thumbnail.getContext().getResources().getDimension(GiphyDimens.small_gif_height);
    // For example, with a height of 100px and a ratio of 1.5, the width becomes 150; the cast
    // truncates fractions. The early return skips this when the ratio is 0.
    int finalWidth = (int) (finalHeight * giphyImage.getAspectRatio());
    thumbnail.getLayoutParams().width = finalWidth;
  }

  @Override
  public void onClick(View view) {
    if (clickListener != null) {
      // If the last bind received null, the listener is called with null.
      clickListener.onGifLoaded(gif);
    }
  }

  public void bind(GifData gif) {
    this.gif = gif;

    // Without a gif or context, the view keeps its previous image and width.
    if (gif != null && thumbnail != null && thumbnail.getContext() != null) {
      applyAspectRatio(gif.getFixedHeightSmallImage());
      GiphyController.loadGifWithPlaceholder(thumbnail, gif.getFixedHeightSmallUrl(), GiphyDrawables.ic_gif_placeholder_small);
    }
  }
}
