/*
 * Full-screen zoomable viewer for a chat image, reading "thumbnail" and "url" from the saved state
 * or else from the launching intent's extras. ImageHelper shows the cached image from these two
 * addresses in the touch view, with the loading panel as its progress indicator. On Lollipop MR1
 * and later, the view takes the shared transition name, and closing resets the zoom before
 * finishing after the transition. Older versions finish with a fade. Tapping the image or pressing
 * back closes the viewer.
 */
package com.velrevio.velrevio.chatengine.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.gallery.TouchImageView;

public class ImageEventViewerActivity extends BaseAppCompatActivity {
    ///////////////////////////////////////////////////////////////////////////
    // Members Section
    ///////////////////////////////////////////////////////////////////////////

    TouchImageView touchImageView;
    String thumbnailUrl;
    String imageUrl;

    ///////////////////////////////////////////////////////////////////////////
    // Overrides Section
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set status bar color
        setStatusBarColor(R.color.black);

        setContentView(R.layout.fr_gallery_image);

        // A restored state wins over the intent extras. With neither bundle, both addresses stay
        // null.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();

        if (savedInstanceState != null) {
            thumbnailUrl = savedInstanceState.getString("thumbnail");
            imageUrl = savedInstanceState.getString("url");
        }

        touchImageView = (TouchImageView) findViewById(R.id.tiv_gallery);

        // This must run after the view lookup above, because it sets the name on touchImageView.
        applyTransitionName();

        // Set on click listener
        touchImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageHelper.displayCachedImage(thumbnailUrl, imageUrl, touchImageView, findViewById(R.id.pb_loading_panel));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTransitionName() {
        if (VelrevioUtils.isLollipopMr1OrLater())
            touchImageView.setTransitionName(getString(R.string.transition_chat_image_viewer));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (touchImageView != null) {
            // Drops the drawable and the reference. finishWithTransition checks for null before
            // resetting the zoom.
            touchImageView.setImageDrawable(null);
            touchImageView = null;
        }

        thumbnailUrl = null;
        imageUrl = null;
    }

    @Override
    public void onBackPressed() {
        closeViewer();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods Section
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Closes the viewer
     */
    public void closeViewer() {
        if (VelrevioUtils.isLollipopMr1OrLater()) {
            finishWithTransition();
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods Section
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Finishes the activity with a transition
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void finishWithTransition() {
        if (VelrevioUtils.isLollipopMr1OrLater()) {
            // Resetting the zoom first puts the image back at normal scale before the return
            // transition animates it.
            if (touchImageView != null)
                touchImageView.resetZoom();

            super.finishAfterTransition();
        }
    }
}
