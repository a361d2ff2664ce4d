/*
 * Image view that clips its drawing to a rounded rectangle the size of the view before letting
 * ImageView draw the image. Every constructor runs init, which reads the corner radius from a
 * dimension resource. On API levels 11 to 17 it also switches the view to software rendering,
 * because hardware-accelerated canvases there do not support clipPath. A static flag turns
 * clipping off for every instance after the first failure.
 */
package com.velrevio.giphy.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.giphy.GiphyDimens;

public class RoundedImageView extends ImageView {
    private static boolean clipSupported = true;

    /**
     * Static, so all instances share one radius, and each construction overwrites it with the same
     * resource value.
     */
    private static float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        radius = getResources().getDimension(GiphyDimens.gif_list_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();

        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);

        // Once clipping fails it is skipped for all later draws
        if (clipSupported) {
            try {
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException e) {
                clipSupported = false;
            }
        }

        super.onDraw(canvas);
    }
}
