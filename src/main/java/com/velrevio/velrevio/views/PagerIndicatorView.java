package com.velrevio.velrevio.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrevio.velrevio.R;

import java.util.ArrayList;

/**
 * class: PagerIndicatorView
 * View used to display a scrollable circle indicators.
 */
public class PagerIndicatorView extends LinearLayout {
    private int unselectedResId;
    private int selectedResId;
    private int extraUnselectedResId;
    private int extraSelectedResId;
    private int indicatorCount;
    private boolean hasExtraIndicator;

    private ImageView extraIndicator;

    private ViewPager pageChangePager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * One image per page, in page order. The optional extra indicator is held separately and added
     * after them.
     */
    private final ArrayList<ImageView> indicators;

    public PagerIndicatorView(Context context) {
        super(context);
        unselectedResId = R.drawable.circle_view_pager_white;
        selectedResId = R.drawable.circle_view_pager_blue;
        extraUnselectedResId = R.drawable.ic_instagram_white;
        extraSelectedResId = R.drawable.ic_instagram_blue;
        indicators = new ArrayList<>();
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unselectedResId = R.drawable.circle_view_pager_white;
        selectedResId = R.drawable.circle_view_pager_blue;
        extraUnselectedResId = R.drawable.ic_instagram_white;
        extraSelectedResId = R.drawable.ic_instagram_blue;
        indicators = new ArrayList<>();
    }

    /**
     * Update Visibility of indicator view according to number of children.
     */
    private void updateVisibility() {
        // This only ever hides: a later setup that adds children does not make the view visible
        // again.
        if (this.getChildCount() < 1) {
            this.setVisibility(GONE);
        }
    }

    /**
     * Order matters. The count must be set before createIndicators, which clears every child; the
     * extra indicator is added after, so it ends up last. Each call replaces the page change
     * listener set by the previous call.
     */
    public void setup(ViewPager viewPager, int numIndicators, boolean extra) {
        setHasExtraIndicator(extra);
        // Set the number of indicators needed.
        setNumberOfIndicators(numIndicators);
        // Create the initial indicators.
        createIndicators(extra);
        // Create the extra indicator.
        updateExtraIndicator(extra);
        // set viewPager listener and updates to indicators.
        setupViewPager(viewPager);
        // Update visibility of view.
        updateVisibility();
    }

    /**
     * Clear indicators views.
     */
    private void clearIndicators() {
        this.removeAllViews();
        indicators.clear();
    }

    /**
     * Create or remove the extra indicator.
     */
    private void updateExtraIndicator(boolean extra) {
        if (extra) {
            extraIndicator = createIndicatorView(true, false);
            addView(extraIndicator);
        } else {
            if (extraIndicator != null) {
                removeView(extraIndicator);
            }
            extraIndicator = null;
        }
        requestLayout();
    }

    private ImageView createIndicatorView(boolean extra, boolean withMultiple) {
        // Only a left margin is applied, so the same space sits before every indicator, including
        // the first.
        int margin = (int) getResources().getDimension(R.dimen.indicator_margin_size);

        ImageView indicator = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, 0, 0);
        indicator.setLayoutParams(params);

        return indicator;
    }

    private void createIndicators(boolean extra) {
        // Remove invalid views and create empty indicators..
        clearIndicators();
        // Create all images
        int margin = (int) getResources().getDimension(R.dimen.indicator_margin_size);

        for (int i = 0; i < indicatorCount; i++) {
            // Layout params from createIndicatorView are replaced below with the same margin.
            ImageView indicator = createIndicatorView(false, i < indicatorCount - 1 || extra);
            indicators.add(indicator);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, 0, 0);
            indicator.setLayoutParams(params);
            addView(indicator);
        }
        requestLayout();
    }

    private void setIndicatorsResources(ViewPager viewPager) {
        if (viewPager != null) {
            setIndicatorResource(viewPager.getCurrentItem());
        }
    }

    final void setIndicatorResource(final int index) {
        for (int i = 0; i < indicators.size(); i++) {
            ImageView indicator = indicators.get(i);
            if (index == i) {
                indicator.setImageResource(selectedResId);
            } else {
                indicator.setImageResource(unselectedResId);
            }
        }

        if (extraIndicator != null) {
            // Any page at or past indicatorCount selects the extra indicator. With 3 dots, page 3
            // lights it and dims all three.
            if (index >= indicatorCount) {
                extraIndicator.setImageResource(extraSelectedResId);
            } else {
                extraIndicator.setImageResource(extraUnselectedResId);
            }
        }
    }

    /**
     * Set view pager listener for updates to indicators.
     */
    private void setupViewPager(final ViewPager viewPager) {
        setIndicatorsResources(viewPager);
        if (pageChangePager != null && pageChangeListener != null) {
            pageChangePager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangePager = viewPager;
        if (viewPager != null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // While dragging, position is the leftmost visible page, so the highlight
                    // follows the scroll.
                    setIndicatorResource(position);
                }

                @Override
                public void onPageSelected(int index) {
                    setIndicatorResource(index);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Set how many indicators to create.
     */
    private void setNumberOfIndicators(int count) {
        indicatorCount = count;
    }

    /**
     * Only the two dot drawables change; the extra indicator's drawables stay. The dots are
     * repainted for the pager's current page.
     */
    public void setIndicatorDrawables(int unselected, int selected) {
        unselectedResId = unselected;
        selectedResId = selected;
        setIndicatorsResources(pageChangePager);
    }

    /**
     * Only reports the flag passed to setup; updateExtraIndicator decides whether the extra view
     * exists.
     */
    public boolean hasExtraIndicator() {
        return hasExtraIndicator;
    }

    public void setHasExtraIndicator(boolean hasExtra) {
        this.hasExtraIndicator = hasExtra;
    }
}
