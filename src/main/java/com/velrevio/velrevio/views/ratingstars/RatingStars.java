/*
 * Row of tappable star images. Construction inflates the star layout and registers every ImageView
 * child of its container, in layout order, with one shared click listener. A tap redraws the stars
 * so that all stars up to and including the tapped one show the enabled image and the rest show
 * the disabled one. The count of enabled stars is then reported to the optional listener.
 */
package com.velrevio.velrevio.views.ratingstars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrevio.velrevio.R;

import java.util.ArrayList;
import java.util.List;

public class RatingStars extends LinearLayout {

    private List<ImageView> stars;
    private RatingStarChangeListener listener;

    private View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof ImageView) {
                highlightStars((ImageView) view);
            }
        }
    };

    /**
     * The other two constructors delegate here, so init runs once per instance.
     */
    public RatingStars(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RatingStars(Context context) {
        this(context, null);
    }

    public RatingStars(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.v_rating_stars, this);
        final ViewGroup container = (ViewGroup) view.findViewById(R.id.vw_stars_container);

        stars = new ArrayList<>();

        // Only ImageView children become stars, and their order here defines the rating.
        for (int i = 0; i < container.getChildCount(); i++) {
            final View v = container.getChildAt(i);

            if (v instanceof ImageView) {
                v.setOnClickListener(starClickListener);
                stars.add((ImageView) v);
            }
        }
    }

    /**
     * With five stars, tapping the third enables and counts stars one to three, disables four and
     * five, and passes 3 to the listener. The flag flips only after the tapped star is drawn,
     * which keeps that star enabled. If the tapped view is not in the list, every star is enabled.
     */
    private void highlightStars(ImageView selectedStar) {
        boolean previousEnabled = false;
        int counter = 0;

        // Stars up to and including the selected one are enabled, the rest disabled
        for (ImageView star : stars) {
            if (!previousEnabled) {
                star.setImageResource(R.drawable.ic_rating_star_enabled);
                counter++;
            } else {
                star.setImageResource(R.drawable.ic_rating_star_disabled);
            }

            previousEnabled = star.equals(selectedStar) ? true : previousEnabled;
        }

        // No listener is set by default, but the stars still redraw.
        if (listener != null) {
            listener.onRatingChanged(counter);
        }
    }

    public void setOnRatingStarChangeListener(RatingStarChangeListener listener) {
        this.listener = listener;
    }
}
