/*
 * Uses one RecyclerView for both levels: showAlbums and onAlbumClicked each build an adapter and
 * hand it to showGrid. openAlbum records whether an album is open, and so decides what back does.
 * Options come from the intent's extras_bundle, which setupToolbar also reads and which is copied
 * into the crop viewer's extras. The album list comes from MediaAlbums and is cleared before each
 * fresh load. A successful crop result is passed through unchanged as this activity's own result.
 */
package com.velrevio.imagepicker.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velrevio.imagepicker.AnimIds;
import com.velrevio.imagepicker.R;
import com.velrevio.imagepicker.adapter.AlbumAdapter;
import com.velrevio.imagepicker.adapter.AlbumClickListener;
import com.velrevio.imagepicker.adapter.MediaAdapter;
import com.velrevio.imagepicker.adapter.MediaClickListener;
import com.velrevio.imagepicker.decoration.SpacingItemDecoration;
import com.velrevio.imagepicker.media.MediaAlbums;
import com.velrevio.imagepicker.models.Album;
import com.velrevio.imagepicker.models.Media;
import com.velrevio.imagepicker.util.ActivityLauncher;
import com.velrevio.imagepicker.util.PermissionUtil;
import com.velrevio.imagepicker.util.ViewUtil;

import java.io.File;
import java.util.List;

import static com.velrevio.imagepicker.PickerConstants.*;

/**
 * The picker's first screen: the device's image albums, then one album's images. A tapped image
 * goes to the crop viewer when cropping is on, else its file Uri is the result. Started with a
 * crop image path it opens the crop viewer at once. Without storage permission it ends with
 * result code 122.
 */
public class PickerAlbumsActivity extends AppCompatActivity implements AlbumClickListener, MediaClickListener {

    /**
     * Callers compare the picker's result code against this value to detect a refused storage
     * permission.
     */
    static final int RESULT_PERMISSION_DENIED = 122;
    /**
     * Request code of the permission prompt; onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_STORAGE = 1;

    private Bundle extras;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration decoration;
    private Album openAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_albums);

        // An intent without the bundle gets an empty one, so the lookups below need no null checks
        // and fall back to their defaults.
        extras = getIntent().getBundleExtra("extras_bundle");
        if (extras == null) {
            extras = new Bundle();
        }

        toolbar = (Toolbar) findViewById(R.id.tb_picker);
        recyclerView = (RecyclerView) findViewById(R.id.rv_picker);
        setupToolbar(this, toolbar, extras);

        // Only a fresh start opens the crop viewer. On recreation the else branch runs instead: it
        // checks the permission and shows the albums.
        if (savedInstanceState == null && extras.containsKey(EXTRA_CROP_IMAGE_PATH)) {
            // A given image skips the albums and goes straight to the crop step.
            openCropViewer(extras.getString(EXTRA_CROP_IMAGE_PATH));
        } else if (PermissionUtil.checkAndRequestPermissions(this, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The device's images may have changed since the last launch.
            MediaAlbums.clearAlbums();
            // When the check returns false, the albums wait for onRequestPermissionsResult, which
            // repeats these two steps if the permission is granted.
            showAlbums();
        }
    }

    /**
     * Shared with the crop viewer. It shows the up arrow, and it sets the toolbar and status bar
     * colours only when the extras contain them, so the theme colours stay otherwise.
     */
    static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, Bundle extras) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (extras.containsKey(EXTRA_TOOLBAR_COLOR)) {
            toolbar.setBackgroundColor(extras.getInt(EXTRA_TOOLBAR_COLOR));
        }
        if (extras.containsKey(EXTRA_STATUS_COLOR)) {
            ViewUtil.setStatusBarColor(activity, extras.getInt(EXTRA_STATUS_COLOR));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array counts as a refusal and ends the picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MediaAlbums.clearAlbums();
                showAlbums();
            } else {
                setResult(RESULT_PERMISSION_DENIED);
                finish();
            }
        }
    }

    private void showAlbums() {
        // Clearing openAlbum means back from the album list cancels the picker instead of
        // reloading the albums.
        openAlbum = null;
        String title = extras.getString(EXTRA_ALBUMS_TITLE);
        setTitle(title != null ? title : getString(R.string.picker_albums_title));

        // The default of 2 matches the builder's albumsColumns default.
        int columns = extras.getInt(EXTRA_ALBUMS_COLUMNS, 2);
        List<Album> albums = MediaAlbums.getAlbums(this);
        AlbumAdapter adapter = new AlbumAdapter(this, columns, albums);
        adapter.setListener(this);
        showGrid(adapter, columns, adapter.getItemCount());
    }

    @Override
    public void onAlbumClicked(Album album) {
        // A non-null openAlbum makes back return to the album grid rather than end the picker.
        openAlbum = album;
        setTitle(album.getName());

        int columns = extras.getInt(EXTRA_MEDIAS_COLUMNS, 3);
        MediaAdapter adapter = new MediaAdapter(this, columns, album);
        adapter.setListener(this);
        showGrid(adapter, columns, adapter.getItemCount());
    }

    private void showGrid(RecyclerView.Adapter adapter, int columns, int itemCount) {
        // The old decoration is removed first, because decorations accumulate and the spacing
        // would otherwise add up on each switch between grids.
        if (decoration != null) {
            recyclerView.removeItemDecoration(decoration);
        }
        decoration = new SpacingItemDecoration(getResources().getDimension(R.dimen.picker_grid_spacing), columns, itemCount);
        recyclerView.addItemDecoration(decoration);
        // A new layout manager is needed because the two grids have different column counts.
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMediaClicked(Media media) {
        // A missing flag reads as false, so the tapped image is returned directly.
        if (extras.getBoolean(EXTRA_OPEN_CROP_VIEWER)) {
            openCropViewer(media.getPath());
        } else {
            Intent data = new Intent();
            data.setData(Uri.fromFile(new File(media.getPath())));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void openCropViewer(String imagePath) {
        // Copies the launch options so the crop viewer gets the same toolbar, colours and
        // animations plus the image path, while this activity's own extras stay unchanged.
        Bundle cropExtras = new Bundle(extras);
        cropExtras.putString(EXTRA_CROP_IMAGE_PATH, imagePath);
        // Started for REQUEST_IMAGE, so the crop result comes back through onActivityResult below.
        ActivityLauncher.startActivityWithExtras(this, PickerImageCropViewer.class, extras.getInt(EXTRA_IN_ANIMATION), cropExtras, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            // Any other result code with an adapter set keeps the picker open on its current grid.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (openAlbum == null && recyclerView.getAdapter() == null) {
                // Opened only to crop a given image: leaving the crop step leaves the picker.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps from an album's images to the album list; from the album list it cancels.
        if (openAlbum != null) {
            showAlbums();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The screen underneath stays put while this one plays the exit animation from the extras.
        // A missing key gives 0, which means no exit animation, and the null check covers finish
        // running before onCreate sets extras.
        overridePendingTransition(AnimIds.stay, extras != null ? extras.getInt(EXTRA_OUT_ANIMATION) : 0);
    }
}
