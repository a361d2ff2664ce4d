/*
 * Gives grid cells a uniform gap on every side and doubles it on the outer edges: the top of the
 * first spanCount positions, the bottom of the last spanCount positions when itemCount is
 * positive, and the outer side of the first and last columns. The spacing is truncated to whole
 * pixels.
 */
package com.velrevio.velrevio.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {
    private float spacing;
    private int spanCount;
    private int itemCount;

    public SpacingItemDecoration2(float spacing, int spanCount, int itemCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        outRect.bottom = (int) (spacing);
        outRect.right = (int) (spacing);
        outRect.left = (int) (spacing);
        outRect.top = (int) (spacing);
        // The else means a grid whose items all fit in the first row gets only the wide top, never
        // the wide bottom.
        if (position < spanCount) {
            outRect.top = (int) (2 * spacing);
        } else if (itemCount > 0 && position >= itemCount - spanCount) {
            outRect.bottom = (int) (2 * spacing);
        }
        // Example: with spanCount 3, positions 0, 3 and 6 get the wide left edge and 2, 5 and 8
        // the wide right; with spanCount 1 every position matches the first test, so only the left
        // widens.
        if (position % spanCount == 0) {
            outRect.left = (int) (2 * spacing);
        } else if ((position + 1) % spanCount == 0) {
            outRect.right = (int) (2 * spacing);
        }
    }
}
