/*
 * Lists the user's albums loaded through FacebookEngine. setupViews shows progress and requests
 * them; each AlbumListPayload from the bus is appended to the albums list and the list view is
 * rebound. More albums are fetched while a payload has a title. Tapping a row posts an
 * AlbumPayload on the bus, which FbImagePickerActivity turns into an AlbumPhotosFragment.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.AlbumListPayload;
import com.velrevio.velrevio.events.payloads.AlbumPayload;
import com.velrevio.velrevio.models.facebook.Album;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends FbListFragment {

    AlbumListAdapter albumAdapter;

    /**
     * Only ever appended to, so it holds all albums received since the fragment was created.
     */
    private List<Album> albums = new ArrayList<>();

    public AlbumsFragment() {
        super("FB_ALBUMS_LIST");
    }

    @Override
    protected int layoutResId() {
        return R.layout.fr_album_list;
    }

    @Override
    protected int titleResId() {
        return R.string.facebook_image_picker_albums_list_title;
    }

    @Override
    protected void setupViews(View view) {
        if (view != null) {
            listView = (ListView) view.findViewById(R.id.lv_album);
            emptyView = view.findViewById(R.id.vw_album_list_empty);
            albumAdapter = new AlbumListAdapter();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    if (albumAdapter != null) {
                        // The cast relies on the adapter's items being Album objects, as bound in
                        // updateViews.
                        BusProvider.getBus().post(new AlbumPayload((Album) albumAdapter.getItemAt(position)));
                    }
                }
            });

            showProgress();
            FacebookEngine.getInstance().loadAlbums();
        }
    }

    private void updateViews() {
        // A null or empty list hides the list view and shows the empty view; otherwise the whole
        // list is rebound.
        if (albums == null || albums.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            bindAdapter(albumAdapter, albums);

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onFacebookAlbumsReceived(AlbumListPayload payload) {
        dismissProgress();

        albums.addAll(payload.getAlbums());
        updateViews();

        // A payload with a title triggers the next fetch with that title, and loading stops with
        // the first payload that has none.
        if (payload.hasTitle()) {
            FacebookEngine.getInstance().fetchAlbums(payload.getTitle());
        }
    }
}
