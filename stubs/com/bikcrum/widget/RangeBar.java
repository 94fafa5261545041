package com.bikcrum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.bikcrum's RangeBar (not served): one thumb or two dragged over whole numbers.
 * The listener hears each move, and once more when the thumb is let go.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChanging(RangeBar rangeBar, int leftValue, int rightValue);

        void onRangeChanged(RangeBar rangeBar, int leftValue, int rightValue);
    }

    private final Paint paint = new Paint();
    private int min;
    private int max = 100;
    private boolean rangeEnabled = true;
    private int leftValue;
    private int rightValue = 100;
    private boolean leftDragged;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        setValues(leftValue, rightValue);
    }

    public void setRangeEnabled(boolean rangeEnabled) {
        this.rangeEnabled = rangeEnabled;
    }

    /** Places the thumbs without telling the listener. With one thumb the left value is the minimum. */
    public void setValues(int leftValue, int rightValue) {
        this.rightValue = Math.max(min, Math.min(max, rightValue));
        this.leftValue = rangeEnabled ? Math.max(min, Math.min(this.rightValue, leftValue)) : min;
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

    // The thumbs' radius is a quarter of the height; their centres stay inside the bar.
    private float xOf(int value) {
        return getHeight() / 4f + (getWidth() - getHeight() / 2f) * (value - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        canvas.drawLine(xOf(leftValue), y, xOf(rightValue), y, paint);
        if (rangeEnabled) {
            canvas.drawCircle(xOf(leftValue), y, y / 2, paint);
        }
        canvas.drawCircle(xOf(rightValue), y, y / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = min + Math.round((max - min) * (event.getX() - xOf(min)) / (xOf(max) - xOf(min)));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb follows the finger; a pull-to-refresh or scroll parent keeps out.
            leftDragged = rangeEnabled && value * 2 < leftValue + rightValue;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (leftDragged) {
            setValues(value, rightValue);
        } else {
            setValues(leftValue, Math.max(value, leftValue));
        }
        listener.onRangeChanging(this, leftValue, rightValue);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onRangeChanged(this, leftValue, rightValue);
        }
        return true;
    }
}
