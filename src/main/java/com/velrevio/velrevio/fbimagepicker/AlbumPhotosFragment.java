/*
 * Shows the photos of one album in a grid and turns a tapped photo into an image picker session.
 * setupViews reads the album stored under "fb_album" in the arguments and asks FacebookEngine to
 * load its photos. Results arrive on the bus as ImageAlbumPayload, are appended to the photos
 * list, and the grid is rebound, with another fetch started while a payload has a title. A tap
 * preloads the full-size image and launches the picker with the bitmap. When the picker returns
 * RESULT_OK, its Intent becomes the hosting activity's result.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.engines.FacebookEngine;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.events.payloads.ImageAlbumPayload;
import com.velrevio.velrevio.models.facebook.Album;
import com.velrevio.velrevio.models.facebook.Image;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.imagepicker.ImagePickerBuilder;
import com.velrevio.imagepicker.PickerConstants;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotosFragment extends FbListFragment {

    /**
     * Created in setupViews and shared by the click listener and updateViews.
     */
    PhotosListAdapter photosAdapter;

    /**
     * Only ever appended to, so it holds every page received since the fragment was created.
     */
    private List<Image> photos = new ArrayList<>();

    public AlbumPhotosFragment() {
        super("FB_ALBUM_PHOTOS_LIST");
    }

    @Override
    protected int layoutResId() {
        return R.layout.fr_album_photos_list;
    }

    @Override
    protected int titleResId() {
        return R.string.facebook_image_picker_albums_list_title;
    }

    @Override
    protected void setupViews(View view) {
        if (view != null) {
            // The grid goes into the inherited AbsListView field so bindAdapter can save and
            // restore its scroll state.
            listView = (GridView) view.findViewById(R.id.gv_album_photos);
            emptyView = view.findViewById(R.id.vw_album_photos_list_empty);
            photosAdapter = new PhotosListAdapter();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    // getImageAt returns null when no items are bound, and loadFullImage ignores a
                    // null image.
                    loadFullImage(photosAdapter.getImageAt(position));
                }
            });

            Bundle arguments = getArguments();

            Album album = null;
            if (arguments != null && arguments.containsKey("fb_album")) {
                album = arguments.getParcelable("fb_album");
            }

            // Without an album that has a non-blank id nothing is requested, and updateViews shows
            // the empty view at once because photos is still empty.
            if (album != null && !StringUtils.isBlank(album.getId())) {
                getActivity().setTitle(album.getName());
                showProgress();
                FacebookEngine.getInstance().loadAlbumPhotos(album.getId());
            } else {
                updateViews();
            }
        }
    }

    private void loadFullImage(@Nullable Image image) {
        if (image != null) {
            showProgress();
            // The progress shown above stays up until one of the three callbacks runs, and each of
            // them dismisses it.
            ImageHelper.preloadImage(getContext(), image.getUrl(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // If the fragment is detached when loading completes, openImagePicker does
                    // nothing and only the progress is dismissed.
                    openImagePicker(bitmap);
                    dismissProgress();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    dismissProgress();
                    // Load failures are reported as FB_GET_ALBUMS, the one request type the
                    // hosting activity shows an alert for.
                    ErrorHandler.getInstance().handleError(RequestType.FB_GET_ALBUMS);
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                    dismissProgress();
                    ErrorHandler.getInstance().handleError(RequestType.FB_GET_ALBUMS);
                }
            });
        }
    }

    private void updateViews() {
        // A null or empty list hides the grid and shows the empty view; otherwise the whole
        // accumulated list is rebound.
        if (photos == null || photos.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            bindAdapter(photosAdapter, photos);

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openImagePicker(@NonNull Bitmap bitmap) {
        // The picker needs both an attached activity and the application instance, so nothing
        // starts if either is missing.
        if (getActivity() != null && Velrevio.getInstance() != null) {
            new ImagePickerBuilder(Velrevio.getInstance(), getActivity())
                    .setExitAnimation(R.anim.left_to_right_out)
                    .setEnterAnimation(R.anim.right_to_left_in)
                    .setBitmap(bitmap)
                    .start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's REQUEST_IMAGE with RESULT_OK ends the flow, and the picker's Intent is
        // handed on as the activity's result.
        if (requestCode == PickerConstants.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            NavigationUtils.finishActivityWithResult(getActivity(), Activity.RESULT_OK, data);
        }
    }

    @Subscribe
    public void onFacebookAlbumPhotosReceived(ImageAlbumPayload payload) {
        dismissProgress();

        photos.addAll(payload.getImages());
        updateViews();

        // A payload with a title starts the next fetch with its caption and title, so loading
        // continues until a payload arrives without a title.
        if (payload.hasTitle()) {
            FacebookEngine.getInstance().fetchAlbumPhotos(payload.getCaption(), payload.getTitle());
        }
    }
}
