/*
 * Renders photo grid cells. getView reuses a cell only when its tag holds a PhotoViewHolder;
 * otherwise it inflates a new cell. It then loads the Image's thumbnail URL into that cell through
 * ImageHelper. Items come from the untyped base list and are cast to Image, and getItem, getItemAt
 * and getImageAt all return that cast element.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.adapters.AdapterItem;
import com.velrevio.velrevio.adapters.BaseListAdapter;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.models.facebook.Image;

public class PhotosListAdapter extends BaseListAdapter {

    @Override
    public AdapterItem getItemAt(int position) {
        return getImageAt(position);
    }

    @Override
    public Object getItem(int position) {
        return getImageAt(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder = null;

        if (convertView != null) {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        // Covers both a fresh cell and a recycled view without a holder tag, and both are inflated
        // anew.
        if (viewHolder == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.v_album_photos_list_item, parent, false);
            viewHolder = new PhotoViewHolder(this, convertView);

            convertView.setTag(viewHolder);
        }

        viewHolder.imageView.setBackgroundResource(0);

        Image image = getImageAt(position);

        if (image != null) {
            ImageHelper.loadImage(image.getThumbnailUrl(), viewHolder.imageView);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Nullable
    public Image getImageAt(int position) {
        // A null items list gives null; otherwise the element is cast to Image, so a non-Image
        // item or an out-of-range position throws.
        return items != null ? (Image) items.get(position) : null;
    }

    @Override
    public int getCount() {
        // Reports 0 while no list is bound, matching the null check in getImageAt.
        return items != null ? items.size() : 0;
    }
}
