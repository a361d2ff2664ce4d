package com.velrevio.imagepicker.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts spacing on the right and bottom of grid cells, leaving out the last column and the last
 * row.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private float spacing;
    private int itemCount;

    public SpacingItemDecoration(float spacing, int spanCount, int itemCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);   //get position of the element

        //initialize offsets to zero
        outRect.bottom = 0;
        outRect.right  = 0;
        outRect.left   = 0;
        outRect.top    = 0;

        //do not do anything to the items at the end
        if( itemCount > 0 && position < ((itemCount - 1) / spanCount) * spanCount)
            outRect.bottom += spacing;


        // do not add space to last item, because we'll have padding
        if((position + 1) % spanCount != 0)
            outRect.right += spacing;
    }
}
