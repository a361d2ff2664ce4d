/*
 * Shows one photo from a list of media on a card and reports taps on it. The photo list, the index
 * of the photo to show and a profile id come from the fragment arguments, or from saved state
 * after recreation, and are written back under the same keys. The view builds a shared-element
 * transition name from the profile id and index, releases the host activity's postponed enter
 * transition once the photo is about to draw, and forwards taps that stay within the tap slop to a
 * CardClickListener set from outside.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;

import java.util.ArrayList;

/**
 * Fragment for a single photo page; the host must pass the list under "photos", the index under
 * "position" and the id under "profile_id".
 */
public class CardHomePhotoFragment extends BaseFragment {
    private ArrayList<Media> photos = null;
    int position = 0;

    ImageView photoView;
    CardClickListener clickListener;
    private String profileId;

    public CardHomePhotoFragment() {
        super("CARD_HOME_PHOTO");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a recreated fragment keeps the
        // values it wrote in onSaveInstanceState.
        Bundle savedState = savedInstanceState;

        if (savedState == null) {
            savedState = getArguments();
        }

        photos = savedState.getParcelableArrayList("photos");
        position = savedState.getInt("position", 0);
        profileId = savedState.getString("profile_id");
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putParcelableArrayList("photos", this.photos);
        out.putInt("position", this.position);
        out.putString("profile_id", this.profileId);
        super.onSaveInstanceState(out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_card_home_photo, container, false);

        photoView = (ImageView) view.findViewById(R.id.iv_user_photo);
        // The tag includes the position so each page's image view can be told apart by tag.
        photoView.setTag("tag_photo_pager_" + position);

        // Must run after photoView is assigned, because it sets the transition name and listener
        // on that view.
        setupTransition();

        // Display and tap handling are set up only when the index points inside the list;
        // otherwise the inflated view is returned empty and inert.
        if (photos != null && photos.size() > position) {
            Media photo = photos.get(position);
            if (photo != null) {
                photo.display(photoView);
            }

            // Setting a click listener makes the view clickable, so its own touch handling
            // consumes ACTION_DOWN and the following ACTION_UP still reaches the touch listener
            // below.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Tap detection: the down point is kept in the anonymous listener's fields and
            // compared with the up point, so a drag that leaves the tap slop is not reported as a
            // tap.
            photoView.setOnTouchListener(new View.OnTouchListener() {
                float downX = 0;
                float downY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            result = VelrevioUtils.isWithinTapSlop(downX, event.getX(), downY, event.getY());
                            break;
                    }

                    // Handle click...
                    if (result && clickListener != null) {
                        // Reports the fragment's root view rather than the image view, together
                        // with this page's index.
                        clickListener.onCardClick(view, position);
                    }

                    // Returns true only for a completed tap, so down and move events also fall
                    // through to the view's own handling.
                    return result;
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(photoView != null) {
            photoView.setImageDrawable(null);
        }
        clickListener = null;
        profileId = null;
    }

    @TargetApi(21)
    private void setupTransition() {
        // Transition names are set only on Lollipop MR1 or later; on older devices the photo gets
        // no transition name and this listener is never added.
        if (VelrevioUtils.isLollipopMr1OrLater()) {
            // set transition names
            photoView.setTransitionName(CardDeckHelper.getTransitionName(profileId, position));
            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the postponed transition is started
                    // only on the first pre-draw pass.
                    photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // getActivity() is null if the fragment has already been detached by the time
                    // the view draws.
                    if (getActivity() != null) {
                        getActivity().startPostponedEnterTransition();
                    }
                    return true;
                }
            });
        }
    }

    public final void setClickListener(CardClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
