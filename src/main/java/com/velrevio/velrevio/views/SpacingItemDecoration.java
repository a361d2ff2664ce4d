/*
 * RecyclerView decoration that adds spacing between items: the spacing along the scroll axis is
 * skipped for the first item, and the cross-axis spacing is applied to every item.
 */
package com.velrevio.velrevio.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * Float spacing is truncated to whole pixels, so 8.7 becomes 8.
     */
    public SpacingItemDecoration(int orientation, float spacing) {
        this.horizontalSpacing = (int) spacing;
        this.verticalSpacing = (int) spacing;
        this.orientation = orientation;
    }

    public SpacingItemDecoration(int orientation, float horizontalSpacing, float verticalSpacing) {
        this.horizontalSpacing = (int) horizontalSpacing;
        this.verticalSpacing = (int) verticalSpacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (orientation) {
            case GridLayoutManager.HORIZONTAL:
                // Horizontal Scroll
                outRect.top = verticalSpacing;
                outRect.bottom = verticalSpacing;

                // With spacing 8, item 0 gets no left offset and each later item gets 8, so gaps
                // appear only between items; an item with no adapter position reports -1 and is
                // spaced.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = horizontalSpacing;
                }
                break;
            case GridLayoutManager.VERTICAL:
                // Vertical Scroll
                outRect.right = horizontalSpacing;
                outRect.left = horizontalSpacing;

                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = verticalSpacing;
                }
                break;
        }
    }
}
