package com.devlomi.record_view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the record-view library's RecordButton (com.devlomi record-view is not served): a
 * record runs on its RecordView while the button is held; letting go ends it, sliding off to the
 * left (further than the button is wide) or a cancelled touch drops it.
 */
public class RecordButton extends AppCompatImageView {
    private RecordView recordView;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordView.onActionDown();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getX() < -getWidth()) {
                    recordView.onActionCancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                recordView.onActionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.onActionCancel();
                break;
        }
        return true;
    }
}
