/*
 * Fills a RecyclerView grid with album cells, each made square from the screen width and showing
 * the album's name, a formatted media count and the album's cover image. AlbumViewHolder reads the
 * listener and album list fields directly to report taps, which is why both are package-visible.
 */
package com.velrevio.imagepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.imagepicker.LayoutIds;
import com.velrevio.imagepicker.StringIds;
import com.velrevio.imagepicker.models.Album;
import com.velrevio.imagepicker.util.ViewUtil;

import java.util.List;

/**
 * Grid adapter over a list of Album. The list reference is stored as given, not copied, so later
 * changes to it show on the next bind or click.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

	AlbumClickListener listener;
	List<Album> albums;
	private int itemWidth;

	public AlbumAdapter(Context context, int spanCount,
	                    List<Album> albums) {
		// The screen width is divided by the column count with integer division: for example, 1080
		// px over 3 columns gives 360, and 1000 over 3 gives 333. A spanCount of 0 throws
		// ArithmeticException.
		itemWidth = context.getResources().getDisplayMetrics().widthPixels
				/ spanCount;
		this.albums = albums;
	}

	public void setListener(AlbumClickListener listener) {
		this.listener = listener;
	}

	@Override
	public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				LayoutIds.v_albums_item, parent, false);
		return new AlbumViewHolder(this, view);
	}

	@Override
	public int getItemCount() {
		return albums != null ? albums.size() : 0;
	}

	@Override
	public void onBindViewHolder(AlbumViewHolder holder, int position) {
		bindItem(holder, position);
	}

	public void bindItem(AlbumViewHolder holder, int position) {
		if (holder == null || albums == null || position >= albums.size()) {
			return;
		}
		// Setting the height to the column width keeps each card square.
		holder.cardView.getLayoutParams().height = itemWidth;
		Album album = albums.get(position);
		holder.titleView.setText(album.getName());
		holder.countView
				.setText(holder.countView
						.getContext()
						.getString(StringIds.picker_album_num_medias,
								album.getMediaCount()));
		ViewUtil.loadImage(holder.imageView, album.getCoverPath());
	}
}
