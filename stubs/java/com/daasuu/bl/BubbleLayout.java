/*
 * Small working replacement for the BubbleLayout library (com.daasuu:BubbleLayout, not served by
 * Maven Central): a FrameLayout drawn as a rounded bubble with an arrow on its top edge; the
 * arrow's distance from the left edge is set with setArrowPosition.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The stub ignores the attribute set, so the library's bl_ XML attributes for colours, sizes and
 * arrow place have no effect. The arrow is always on the top edge, while the library lets its
 * direction be chosen. The fill is always white with a gray stroke.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF corner = new RectF();
    private final float arrowWidth;
    private final float arrowHeight;
    private final float cornersRadius;
    private final float strokeWidth;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 16 * density;
        arrowHeight = 8 * density;
        cornersRadius = 6 * density;
        strokeWidth = density;
        arrowPosition = 16 * density;
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        setWillNotDraw(false);
        int stroke = (int) Math.ceil(strokeWidth);
        setPadding(getPaddingLeft() + stroke, getPaddingTop() + stroke + (int) Math.ceil(arrowHeight),
                getPaddingRight() + stroke, getPaddingBottom() + stroke);
    }

    /**
     * Distance in px of the arrow's left end from the bubble's left edge.
     */
    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    public float getArrowPosition() {
        return arrowPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2;
        float left = half;
        float right = getWidth() - half;
        float top = arrowHeight + half;
        float bottom = getHeight() - half;
        float r = Math.max(0, Math.min(cornersRadius, Math.min(right - left, bottom - top) / 2));
        float arrowLeft = Math.max(left + r, Math.min(arrowPosition, right - r - arrowWidth));

        path.reset();
        path.moveTo(left + r, top);
        if (arrowLeft >= left + r && arrowLeft + arrowWidth <= right - r) {
            path.lineTo(arrowLeft, top);
            path.lineTo(arrowLeft + arrowWidth / 2, half);
            path.lineTo(arrowLeft + arrowWidth, top);
        }
        path.lineTo(right - r, top);
        corner.set(right - 2 * r, top, right, top + 2 * r);
        path.arcTo(corner, 270, 90);
        path.lineTo(right, bottom - r);
        corner.set(right - 2 * r, bottom - 2 * r, right, bottom);
        path.arcTo(corner, 0, 90);
        path.lineTo(left + r, bottom);
        corner.set(left, bottom - 2 * r, left + 2 * r, bottom);
        path.arcTo(corner, 90, 90);
        path.lineTo(left, top + r);
        corner.set(left, top, left + 2 * r, top + 2 * r);
        path.arcTo(corner, 180, 90);
        path.close();

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        super.onDraw(canvas);
    }
}
