/*
 * Full-screen viewer for one GIF whose address comes from the "url" key of the saved state or of
 * the launching intent's extras. On Lollipop MR1 and later, a second image view takes part in the
 * shared-element enter transition and shows the GIF with a placeholder. When that transition ends,
 * the main view is revealed and loads the GIF with a progress indicator. On older versions the GIF
 * loads straight away with progress, and the viewer closes with a fade. Tapping the image or
 * pressing back closes the viewer, and onDestroy releases both views.
 */
package com.velrevio.velrevio.chatengine.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.giphy.GiphyController;

public class GifImageEventViewerActivity extends BaseAppCompatActivity {
    ///////////////////////////////////////////////////////////////////////////
    // Members Section
    ///////////////////////////////////////////////////////////////////////////

    ImageView imageView;
    /**
     * Target of the shared-element enter transition. On versions before Lollipop MR1 it is set to
     * null, so the later null checks skip it.
     */
    ImageView transitionImageView;
    String imageUrl;
    /**
     * Progress indicator that is passed to GiphyController only when loadGif is called with true.
     */
    View progressView;

    ///////////////////////////////////////////////////////////////////////////
    // Overrides Section
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set status bar color
        setStatusBarColor(R.color.black);

        setContentView(R.layout.fr_gallery_gif_image);

        // A restored state takes precedence, so the intent extras are read only on a fresh start.
        // If neither bundle exists, imageUrl stays null.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();

        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("url");
        }

        progressView = findViewById(R.id.pb_gif_gallery);
        imageView = (ImageView) findViewById(R.id.iv_gif_gallery);
        transitionImageView = (ImageView) findViewById(R.id.iv_gif_gallery_transition);

        // Set on click listener
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On MR1 and later the main view is hidden and the transition view gets the GIF with a
        // placeholder. The main view starts loading without progress and loads again with progress
        // once the enter transition ends.
        if (VelrevioUtils.isLollipopMr1OrLater()) {
            startSharedTransition();

            GiphyController.loadGifWithPlaceholder(transitionImageView, imageUrl, 0);
        } else {
            transitionImageView = null;
        }

        // On MR1 and later the check is true, so this call becomes loadGif(false), because the
        // transition view is already showing the image. On older versions the call becomes
        // loadGif(true), which shows progress.
        loadGif(!VelrevioUtils.isLollipopMr1OrLater());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startSharedTransition() {
        if (VelrevioUtils.isLollipopMr1OrLater()) {
            if (imageView != null)
                imageView.setVisibility(View.GONE);

            // When the enter transition ends, the listener reveals the main view, reloads it with
            // progress and empties the transition view, so only one copy stays visible.
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);

                        loadGif(true);
                    }

                    if (transitionImageView != null) {
                        transitionImageView.setVisibility(View.GONE);
                        transitionImageView.setImageDrawable(null);
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            // The shared name sits on the transition view while the viewer opens. closeViewer
            // moves it to the main view.
            transitionImageView.setTransitionName(getString(R.string.transition_chat_image_viewer));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (imageView != null) {
            imageView.setImageDrawable(null);

            // Both views are emptied and their fields set to null, so a later onTransitionEnd
            // finds null and does nothing.
            GiphyController.clearGif(imageView);

            imageView = null;
        }

        if (transitionImageView != null) {
            transitionImageView.setImageDrawable(null);

            GiphyController.clearGif(transitionImageView);

            transitionImageView = null;
        }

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
            // Moving the shared name from the hidden transition view to the visible main view
            // makes the return animation start from the GIF on screen.
            transitionImageView.setTransitionName(null);
            imageView.setTransitionName(getString(R.string.transition_chat_image_viewer));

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
        // finishAfterTransition exists only from Lollipop, so the call is guarded by the same MR1
        // check.
        if (VelrevioUtils.isLollipopMr1OrLater())
            super.finishAfterTransition();
    }

    private void loadGif(boolean showProgress) {
        // Passing null instead of progressView loads the GIF with no progress indicator.
        GiphyController.loadGifUrl(imageView, showProgress ? progressView : null, imageUrl);
    }
}
