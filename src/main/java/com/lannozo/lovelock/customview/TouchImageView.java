/*
 * Drives all zoom and pan through one Matrix applied with setImageMatrix, which is why the scale
 * type is MATRIX. fit resets the matrix to the whole image whenever the drawable or the view size
 * changes, or a pinch brings zoom back to 1. The scale listener and onTouchEvent then post scale
 * and translation on top of that. zoom tracks the multiple of the fitted size and decides whether
 * one-finger panning is allowed.
 */
package com.lannozo.lovelock.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that shows its image fitted to the view, zooms it with a pinch and pans it with one
 * finger while zoomed in, all through the image matrix.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Upper bound of zoom, as a multiple of the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays within 1 to 4: at zoom 3 a pinch factor of 1.5 is
                // cut to 4/3, giving zoom 4; at zoom 1.2 a factor of 0.5 is raised to 1/1.2,
                // giving zoom 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                if (zoom <= 1f) {
                    // At the floor, refitting also drops any pan, so the image is centred again.
                    fit();
                } else {
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Shows the whole image centred in the view, unzoomed. */
    private void fit() {
        Drawable drawable = getDrawable();
        // The super constructor may set a drawable before the fields are made.
        if (drawable == null || scaleDetector == null) {
            return;
        }
        zoom = 1f;
        // Scales evenly to fit and centres: a 1000x500 image in a 500x500 view is drawn at
        // 500x250, 125px from the top.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when a move is checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // Updated even when not panning, so a pan that starts after a pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
        }
        // Returning true for ACTION_DOWN is what makes the rest of the gesture arrive here.
        return true;
    }
}
