/*
 * Fills a RecyclerView grid for the media of one album; each square cell is sized from the screen
 * width and loads its item's image from the item's path. MediaViewHolder reads the listener and
 * media fields directly to report taps. Unlike AlbumAdapter, it takes the album itself and shows
 * the list that the album's getMedia returns.
 */
package com.velrevio.imagepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.imagepicker.LayoutIds;
import com.velrevio.imagepicker.models.Album;
import com.velrevio.imagepicker.models.Media;
import com.velrevio.imagepicker.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

	MediaClickListener listener;
	List<Media> medias;
	private int itemWidth;

	public MediaAdapter(Context context, int spanCount,
			Album album) {
		// This uses integer division: for example, 1080 px over 4 columns gives 270 px per cell. A
		// spanCount of 0 throws ArithmeticException.
		itemWidth = context.getResources().getDisplayMetrics().widthPixels
				/ spanCount;

		// A null album gives an empty grid. A null list returned by getMedia is still handled, by
		// the null checks in getItemCount and bindItem.
		if(album != null) {
			medias = album.getMedia();
		} else {
			medias = new ArrayList<>();
		}
	}

	public void setListener(MediaClickListener listener) {
		this.listener = listener;
	}

	@Override
	public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				LayoutIds.v_medias_item, parent, false);
		return new MediaViewHolder(this, view);
	}

	@Override
	public int getItemCount() {
		return medias != null ? medias.size() : 0;
	}

	@Override
	public void onBindViewHolder(MediaViewHolder holder, int position) {
		bindItem(holder, position);
	}

	public void bindItem(MediaViewHolder holder, int position) {
		if (holder == null || medias == null || position >= medias.size()) {
			return;
		}
		holder.cardView.getLayoutParams().height = itemWidth;
		Media media = medias.get(position);
		ViewUtil.loadImage(holder.imageView, media.getPath());
	}
}
