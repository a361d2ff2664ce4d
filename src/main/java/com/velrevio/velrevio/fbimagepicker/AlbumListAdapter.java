/*
 * Renders each album row: a row view is inflated only when none is being recycled, and its three
 * child views are cached in an AlbumViewHolder kept as the view's tag. Each call then clears those
 * views and refills them from the Album at that position. The cover comes from the album cover's
 * thumbnail URL through ImageHelper, or from a fixed placeholder drawable when the album has no
 * cover. The size line joins the photo count with a singular or plural label.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.adapters.BaseListAdapter;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.models.facebook.Album;

public class AlbumListAdapter extends BaseListAdapter<Album> {
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder viewHolder = null;
        Album album = items.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.v_album_list_item, parent, false);

            viewHolder = new AlbumViewHolder();
            viewHolder.coverView = ((ImageView) convertView.findViewById(R.id.iv_album_cover));
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_album_name);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_album_size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }

        // The text fields are blanked before binding, so a null album at this position leaves them
        // empty instead of showing a recycled row's values.
        viewHolder.coverView.setBackgroundResource(0);
        viewHolder.nameView.setText("");
        viewHolder.sizeView.setText("");

        if (album != null) {
            if (album.getCover() != null) {
                ImageHelper.loadImage(album.getCover().getThumbnailUrl(), viewHolder.coverView);
            } else {
                viewHolder.coverView.setImageResource(R.drawable.ic_profile_no_photo);
            }

            viewHolder.nameView.setText(album.getName());
            viewHolder.sizeView.setText(album.getSize() + " " + sizeLabel(album.getSize()));
        }

        return convertView;
    }

    private String sizeLabel(int size) {
        // Only a size of exactly 1 takes the singular string; every other value, 0 included, takes
        // the plural, so a size of 3 shows "3 " followed by the plural label.
        return size == 1 ? context.getString(R.string.photo) : context.getString(R.string.photos);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, so they follow the row and not the album.
        return position;
    }
}
