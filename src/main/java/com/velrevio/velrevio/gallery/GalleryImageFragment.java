/*
 * Shows one gallery page: a single Media in a TouchImageView. newInstance packs the media, its
 * position, the profile id and the original position into arguments, and onCreateView unpacks
 * them, displays the media or a placeholder, and makes a tap finish the host activity with a
 * result. On Lollipop and later, the image gets the same transition name as the matching card.
 * Only the page at the original position restarts the activity's postponed enter transition, once
 * it is about to be drawn. getSharedImageView gives the activity the image to use for the return
 * transition, but only while it is visible.
 */
package com.velrevio.velrevio.gallery;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;

import java.util.ArrayList;

public class GalleryImageFragment extends BaseFragment {

    TouchImageView imageView;
    int position;
    /**
     * The page the gallery opened on; compared with position to decide which page starts the enter
     * transition.
     */
    int originalPosition;

    private String profileId;

    public GalleryImageFragment() {
        super("GALLERY");
    }

    public static GalleryImageFragment newInstance(int position, ArrayList<Media> mediaList, String profileId, int originalPosition) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        // An out-of-range position or a null list leaves the fragment without arguments, so it
        // shows the placeholder image.
        if(mediaList != null && mediaList.size() > position) {

            Bundle args = new Bundle();
            args.putParcelable("media", mediaList.get(position));
            args.putInt("position", position);
            args.putString("profile_id", profileId);
            args.putInt("original_position", originalPosition);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_gallery_image, container, false);
        final Bundle bundle = getArguments();

        Media media = null;
        if(bundle != null) {
            this.originalPosition = bundle.getInt("original_position");
            media = bundle.getParcelable("media");
            this.position = bundle.getInt("position");
            this.profileId = bundle.getString("profile_id");
        }

        imageView = (TouchImageView) view.findViewById(R.id.tiv_gallery);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the fragment to be hosted by GalleryImageActivity.
                final GalleryImageActivity hostActivity = (GalleryImageActivity)getActivity();
                if(hostActivity != null) {
                    hostActivity.finishWithResult();
                }
            }
        });
        final View loadingPanel = view.findViewById(R.id.pb_loading_panel);
        if(media != null) {
            // The loading panel is handed to display together with the image; with no media it is
            // hidden and a placeholder is shown instead.
            media.display(imageView, loadingPanel);
        } else {
            loadingPanel.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_profile_no_photo_big);
        }

        setupTransition();
        return view;
    }

    @TargetApi(21)
    private void setupTransition() {
        if(VelrevioUtils.isLollipopOrLater()) {
            // The name comes from the profile id and the position, so it matches the card's name
            // in the screen the gallery was opened from.
            imageView.setTransitionName(CardDeckHelper.getTransitionName(profileId, this.position));
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if(imageView != null && imageView.getViewTreeObserver() != null) {
                                // The listener removes itself on its first pre-draw, so the check
                                // runs once per view.
                                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                // Wait until the view have been measured and then start the transition
                                if (getActivity() != null) {
                                    // ViewPager also builds neighbouring pages, so only the
                                    // original page resumes the transition; otherwise an
                                    // off-screen page could start it before the right image is
                                    // ready.
                                    if (originalPosition == position) {
                                        // The transition is started 5 ms after the pre-draw, and
                                        // only if the fragment is still attached.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //execute the transition after the view is ready to be animated
                                                if (getActivity() != null) {
                                                    getActivity().startPostponedEnterTransition();
                                                }
                                            }
                                        }, 5);
                                    }
                                }
                            }
                       /* Return true so that the drawing process continues and the view is finally
                          drawn correctly */
                            return true;
                        }
                    }
            );
        }
    }

    @Nullable
    public View getSharedImageView() {
        if(this.getView() != null) {
            final View view = this.getView().findViewById(R.id.tiv_gallery);
            final View container = this.getView().findViewById(R.id.rl_gallery_fragment);
            // Returns null unless VelrevioUtils.isViewVisible accepts the image inside its
            // container; a null result makes the activity's callback drop the shared element.
            if(VelrevioUtils.isViewVisible(container, view)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(imageView != null) {
            // The drawable is detached so the view no longer holds the image after the fragment is
            // destroyed.
            imageView.setImageDrawable(null);
        }
        imageView = null;
        this.profileId = null;
    }
}
