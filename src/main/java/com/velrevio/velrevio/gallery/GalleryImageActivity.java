/*
 * Shows a profile's photos in a full-screen ViewPager. onCreate reads the start position and the
 * Profile from a nested "bundle" entry, fills mediaList and profileId, which the pager adapter
 * reads directly, and then tracks the selected page in currentPosition. Leaving through back or an
 * image tap goes through finishWithResult, which returns profile_id, position and
 * original_position. On Lollipop and later it then plays the shared-element return transition; on
 * older versions it fades out. The shared element callback moves that transition onto the photo
 * now on screen when the user has paged away from the starting photo.
 */
package com.velrevio.velrevio.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryImageActivity extends BaseAppCompatActivity {

    /**
     * Read by GalleryPagerAdapter for its page count and fragments; it is set to null in
     * onDestroy.
     */
    ArrayList<Media> mediaList = new ArrayList<>();
    GalleryPagerAdapter pagerAdapter;
    private ViewPager pager;

    String profileId = null;
    int initialPosition = 0;

    int currentPosition = 0;

    /**
     * Set in finishWithResult so the shared element callback changes mappings only on the way
     * back, never on entry.
     */
    boolean returningWithResult;

    @TargetApi(21)
    private void setupSharedElementTransition() {
        if(VelrevioUtils.isLollipopOrLater()) {
            // Entry is held back until GalleryImageFragment calls startPostponedEnterTransition on
            // the page at the initial position.
            postponeEnterTransition();
            setEnterSharedElementCallback(sharedElementCallback);
        }
    }

    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if(returningWithResult) {
                View sharedView = null;
                if(pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
                    sharedView = pagerAdapter.getCurrentFragment().getSharedImageView();
                }
                // With no visible image to animate, all mappings are cleared, so no shared element
                // animates and a stale view is not used.
                if(sharedView == null) {
                    names.clear();
                    sharedElements.clear();
                }else if(currentPosition != initialPosition) {
                    names.clear();
                    sharedElements.clear();
                    final String transitionName = CardDeckHelper.getTransitionName(profileId, currentPosition);
                    VelrevioUtils.setViewTransitionName(sharedView, transitionName);
                    if(transitionName != null) {
                        names.add(transitionName);
                        sharedElements.put(transitionName, sharedView);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.black);
        setContentView(R.layout.activity_images_gallery);
        setupSharedElementTransition();

        // Saved state, when present, is searched for the "bundle" entry instead of the intent; if
        // it is missing, the position stays 0 and the list is empty.
        final Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        Profile profile = null;
        if(extras != null) {
            final Bundle bundle = extras.getBundle("bundle");
            if(bundle != null) {
                initialPosition = bundle.getInt("position", 0);
                profile = bundle.getParcelable("profile");
            }
        }
        if(profile != null) {
            mediaList = profile.getPhotos();
            profileId = profile.getProfileId();
        } else {
            mediaList = new ArrayList<>();
        }


        pager = (ViewPager) findViewById(R.id.images_gallery_pager);
        pagerAdapter = new GalleryPagerAdapter(GalleryImageActivity.this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Jumps only when the position is inside the list; with 3 photos and position 5 the pager
        // stays on page 0.
        if(mediaList != null && mediaList.size() > initialPosition) {
            pager.setCurrentItem(initialPosition);
        }
    }

    public void finishWithResult() {
        // Must be set before the finish call so the callback sees it when the return transition
        // maps its elements.
        this.returningWithResult = true;
        Intent data = new Intent();
        data.putExtra("profile_id", profileId);
        data.putExtra("position", currentPosition);
        data.putExtra("original_position", initialPosition);

        setResult(Activity.RESULT_OK, data);
        if(VelrevioUtils.isLollipopOrLater()) {
            finishWithTransition();
        }else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @TargetApi(21)
    private void finishWithTransition() {
        if(VelrevioUtils.isLollipopOrLater()) {
            if(pagerAdapter != null) {
                // The zoom is reset first so the return animation starts from the unzoomed image;
                // the cast requires the shared view to be a TouchImageView.
                final GalleryImageFragment fragment = pagerAdapter.getCurrentFragment();
                if(fragment != null && fragment.getSharedImageView() != null) {
                    ((TouchImageView)fragment.getSharedImageView()).resetZoom();
                }
            }
            super.finishAfterTransition();
        }
    }

    @Override
    public void onDestroy() {
        this.mediaList.clear();
        this.mediaList = null;
        this.profileId = null;
        if(this.pagerAdapter != null) {
            // With mediaList now null, getCount returns 0, so this notification empties the pager.
            this.pagerAdapter.notifyDataSetChanged();
        }
        this.pagerAdapter = null;
        if(this.pager != null) {
            this.pager.removeAllViewsInLayout();
        }
        this.pager = null;
        super.onDestroy();
        System.gc();

    }

    @Override
    public void onBackPressed() {
        // Back always leaves through the result path, so the caller gets the current position.
        finishWithResult();
    }
}
