package com.bikcrum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the RangeBar of com.bikcrum (not served): a horizontal bar over the whole numbers
 * from a minimum to a maximum, with one thumb (a single value, the right one) or two (a range)
 * that the user drags. The listener hears each move, and once more when the thumb is let go.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        /** A thumb moved and is still held. */
        void onRangeChanging(RangeBar rangeBar, int leftValue, int rightValue);

        /** The user let go of a thumb that moved. */
        void onRangeChanged(RangeBar rangeBar, int leftValue, int rightValue);
    }

    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int min = 0;
    private int max = 100;
    private boolean rangeEnabled = true;
    private int leftValue = 0;
    private int rightValue = 100;
    private int dragged = NONE;
    private boolean moved;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The bounds of the bar; the values are kept inside them. */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        setValues(leftValue, rightValue);
    }

    /** Two thumbs (a range) when true; one thumb, whose value is the right one, when false. */
    public void setRangeEnabled(boolean rangeEnabled) {
        this.rangeEnabled = rangeEnabled;
        setValues(leftValue, rightValue);
    }

    /** Places the thumbs without telling the listener. With one thumb the left value is the minimum. */
    public void setValues(int leftValue, int rightValue) {
        this.rightValue = clamp(rightValue, min, max);
        this.leftValue = rangeEnabled ? clamp(leftValue, min, this.rightValue) : min;
        invalidate();
    }

    public int getLeftValue() {
        return leftValue;
    }

    public int getRightValue() {
        return rightValue;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private float start() {
        return getPaddingLeft() + thumbRadius;
    }

    private float end() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(int value) {
        return max == min ? start() : start() + (end() - start()) * (value - min) / (max - min);
    }

    private int valueAt(float x) {
        float share = end() <= start() ? 0 : (x - start()) / (end() - start());
        return clamp(min + Math.round(share * (max - min)), min, max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The whole bar grey, the chosen part and the thumbs in the accent colour (darker while held).
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(start(), y, end(), y, paint);
        paint.setColor(isEnabled() ? Color.rgb(0xFF, 0x40, 0x81) : Color.GRAY);
        canvas.drawLine(xOf(leftValue), y, xOf(rightValue), y, paint);
        if (rangeEnabled) {
            drawThumb(canvas, xOf(leftValue), y, dragged == LEFT);
        }
        drawThumb(canvas, xOf(rightValue), y, dragged == RIGHT);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean held) {
        int color = paint.getColor();
        if (held) {
            paint.setColor(Color.rgb(0xC5, 0x11, 0x62));
        }
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; a pull-to-refresh or scroll parent keeps out.
                dragged = !rangeEnabled || Math.abs(value - rightValue) <= Math.abs(value - leftValue)
                        && value >= leftValue ? RIGHT : LEFT;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(value);
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(value);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragged = NONE;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (moved && listener != null) {
                    listener.onRangeChanged(this, leftValue, rightValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int value) {
        if (dragged == NONE) {
            return;
        }
        int left = dragged == LEFT ? Math.min(value, rightValue) : leftValue;
        int right = dragged == RIGHT ? Math.max(value, leftValue) : rightValue;
        if (left == leftValue && right == rightValue) {
            return;
        }
        leftValue = left;
        rightValue = right;
        moved = true;
        invalidate();
        if (listener != null) {
            listener.onRangeChanging(this, leftValue, rightValue);
        }
    }
}
