/*
 * ImageView that clips its drawing to a rounded rectangle the size of the view, with the corner
 * radius taken from the rounded_image_radius dimension.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;

/**
 * class: RoundedImageView
 */
public class RoundedImageView extends ImageView {

    /**
     * Static, so it is shared by every instance and overwritten by each constructor with the same
     * dimension.
     */
    private static float cornerRadius;
    /**
     * Static: once one canvas rejects clipPath, no instance tries clipping again, and images draw
     * with square corners.
     */
    private static boolean clipSupported = true;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Use a software layer on API levels 11 to 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        cornerRadius = getResources().getDimension(R.dimen.rounded_image_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current width and height, and the clip is set
        // before super.onDraw so the image is drawn inside it.
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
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
