package com.velrevio.velrevio.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image to the view and lets it be pinched, double-tapped to zoom,
 * dragged and flung. The gesture work is done by TouchListener, GestureListener, ScaleListener,
 * ZoomAnimator and FlingAnimator, which read and update the state kept here.
 */
public class TouchImageView extends ImageView {

    /**
     * Told on every frame of a zoom or fling animation.
     */
    public interface OnMoveListener {
        void onMove();
    }

    /**
     * A pinch may overshoot the bounds by this factor before it springs back.
     */
    private static final float SUPER_SCALE_FACTOR = 1.25f;

    Context context;
    Matrix matrix;
    float[] matrixValues;
    /**
     * 1 is the image fitted to the view; zoom goes from minScale to maxScale.
     */
    float normalizedScale;
    float minScale;
    float maxScale;
    int viewWidth;
    int viewHeight;
    TouchState state;
    FlingAnimator fling;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    GestureDetector.OnDoubleTapListener doubleTapListener;
    OnTouchListener userTouchListener;
    OnMoveListener moveListener;
    Stoppable touchImageViewListener;

    /**
     * Size of the image fitted to the view at scale 1.
     */
    private float matchViewWidth;
    private float matchViewHeight;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        matrix = new Matrix();
        matrixValues = new float[9];
        normalizedScale = 1f;
        minScale = 1f;
        maxScale = 3f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        setClickable(true);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setState(TouchState.NONE);
        super.setOnTouchListener(new TouchListener(this));
    }

    /**
     * The listener sees every touch after the view has handled it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImageToView();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImageToView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() != viewWidth || getMeasuredHeight() != viewHeight) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            fitImageToView();
        }
    }

    void setState(TouchState state) {
        this.state = state;
    }

    void compatPostOnAnimation(Runnable runnable) {
        postOnAnimation(runnable);
    }

    float getImageWidth() {
        return matchViewWidth * normalizedScale;
    }

    float getImageHeight() {
        return matchViewHeight * normalizedScale;
    }

    /**
     * Back to the image fitted and centred in the view.
     */
    public void resetZoom() {
        fitImageToView();
    }

    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        matchViewWidth = drawableWidth * scale;
        matchViewHeight = drawableHeight * scale;
        normalizedScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - matchViewWidth) / 2, (viewHeight - matchViewHeight) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Multiplies the zoom by deltaScale around the focus, kept within minScale and maxScale, or
     * within a little beyond them while stretchImageToSuper is set.
     */
    void scaleImage(double deltaScale, float focusX, float focusY, boolean stretchImageToSuper) {
        float lowerScale = stretchImageToSuper ? minScale / SUPER_SCALE_FACTOR : minScale;
        float upperScale = stretchImageToSuper ? maxScale * SUPER_SCALE_FACTOR : maxScale;
        float originalScale = normalizedScale;
        normalizedScale *= deltaScale;
        if (normalizedScale > upperScale) {
            normalizedScale = upperScale;
            deltaScale = upperScale / originalScale;
        } else if (normalizedScale < lowerScale) {
            normalizedScale = lowerScale;
            deltaScale = lowerScale / originalScale;
        }
        matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        fixScaleTranslation();
    }

    /**
     * Keeps the image from being moved past its edges: a larger image always covers the view, a
     * smaller one stays inside it.
     */
    void fixTranslation() {
        matrix.getValues(matrixValues);
        float fixTransX = getFixTrans(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
        float fixTransY = getFixTrans(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());
        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * After a scale, an image smaller than the view on an axis is centred on that axis.
     */
    void fixScaleTranslation() {
        fixTranslation();
        matrix.getValues(matrixValues);
        if (getImageWidth() < viewWidth) {
            matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
        }
        if (getImageHeight() < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
        }
        matrix.setValues(matrixValues);
    }

    private float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans;
        float maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    /**
     * An image that fits the view on an axis is not dragged along it.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    /**
     * Turns a point on the view into a point on the drawable, optionally clamped to the drawable.
     */
    PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        Drawable drawable = getDrawable();
        if (drawable == null || getImageWidth() == 0 || getImageHeight() == 0) {
            return new PointF(x, y);
        }
        matrix.getValues(matrixValues);
        float originalWidth = drawable.getIntrinsicWidth();
        float originalHeight = drawable.getIntrinsicHeight();
        float finalX = (x - matrixValues[Matrix.MTRANS_X]) * originalWidth / getImageWidth();
        float finalY = (y - matrixValues[Matrix.MTRANS_Y]) * originalHeight / getImageHeight();
        if (clipToBitmap) {
            finalX = Math.min(Math.max(finalX, 0), originalWidth);
            finalY = Math.min(Math.max(finalY, 0), originalHeight);
        }
        return new PointF(finalX, finalY);
    }

    /**
     * Turns a point on the drawable into where it is drawn on the view.
     */
    PointF transformCoordBitmapToTouch(float bitmapX, float bitmapY) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new PointF(bitmapX, bitmapY);
        }
        matrix.getValues(matrixValues);
        float finalX = matrixValues[Matrix.MTRANS_X] + getImageWidth() * (bitmapX / drawable.getIntrinsicWidth());
        float finalY = matrixValues[Matrix.MTRANS_Y] + getImageHeight() * (bitmapY / drawable.getIntrinsicHeight());
        return new PointF(finalX, finalY);
    }
}
