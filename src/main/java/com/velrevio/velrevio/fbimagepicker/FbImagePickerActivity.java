/*
 * Hosts the album browsing flow: on first creation it pushes AlbumsFragment, then listens on the
 * event bus for album clicks and API errors. An AlbumPayload that carries an album becomes an
 * AlbumPhotosFragment, added with the album under the "fb_album" argument. Errors for
 * FB_GET_ALBUMS requests are shown as alerts. Back presses pop a fragment or finish the activity.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.baseactivities.BaseToolbarActivity;
import com.velrevio.velrevio.events.payloads.AlbumPayload;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.squareup.otto.Subscribe;

public class FbImagePickerActivity extends BaseToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration runs from onCreate to onDestroy, so events posted by the fragments reach
        // this activity for its whole lifetime.
        registerEventBus();

        // After recreation the fragment manager restores its own stack, so the first fragment is
        // pushed only when there is no saved state.
        if (savedInstanceState == null) {
            pushInitialFragment(AlbumsFragment.class.getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterEventBus();
    }

    @Override
    protected void setupToolbarContent() {
        enableHomeAsUp();

        setToolbarColor(R.color.blue_facebook);

        setTitle(R.string.facebook_image_picker_albums_list_title);
    }

    @Override
    protected void populateMenu(Menu menu) {
    }

    private void pushInitialFragment(@NonNull String fragmentName) {
        NavigationUtils.pushFragmentByName(this, getSupportFragmentManager(), fragmentName);
    }

    @Override
    public void onBackPressed() {
        NavigationUtils.popFragmentOrFinish(this, getSupportFragmentManager());
    }

    @Subscribe
    public void onApiError(ErrorResponse errorResponse) {
        // Errors from other request types are ignored here.
        if (errorResponse.getRequestType() == RequestType.FB_GET_ALBUMS) {
            errorResponse.showAlert(this);
        }
    }

    @Subscribe
    public void onFbAlbumClickedEvent(AlbumPayload payload) {
        if (payload.getAlbum() != null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("fb_album", payload.getAlbum());

            AlbumPhotosFragment fragment = new AlbumPhotosFragment();

            NavigationUtils.addFragment(getSupportFragmentManager(), fragment, arguments);
        }
    }
}
