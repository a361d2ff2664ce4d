/*
 * Caches the card, image and two text views of one album cell by id when the cell is created, so
 * binding never searches the view tree again. Taps on the whole cell become onAlbumClicked calls
 * carrying the album at the cell's current adapter position.
 */
package com.velrevio.imagepicker.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.imagepicker.ViewIds;

public class AlbumViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener {

	final AlbumAdapter adapter;

	public CardView cardView;
	public ImageView imageView;
	public TextView titleView;
	public TextView countView;

	public AlbumViewHolder(AlbumAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;

		cardView = (CardView) itemView.findViewById(ViewIds.cv_album);
		titleView = (TextView) itemView.findViewById(ViewIds.tv_album);
		countView = (TextView) itemView.findViewById(ViewIds.tv_num_medias);
		imageView = (ImageView) itemView.findViewById(ViewIds.iv_album);

		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			// getAdapterPosition returns -1 while the item is being removed or the data awaits a
			// new layout. The range check drops that case, along with positions past the end of a
			// list that has shrunk.
			int position = getAdapterPosition();
			if (position >= 0 && position < adapter.albums.size()) {
				adapter.listener.onAlbumClicked(adapter.albums.get(position));
			}
		}
	}
}
