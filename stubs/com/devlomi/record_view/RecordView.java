package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

/**
 * Stand-in for the record-view library's RecordView (com.devlomi record-view is not served): shows
 * the running time of a record while its RecordButton is held and reports the record's start, end
 * and length to its OnRecordListener. A record under a second is reported as onLessThanSecond.
 */
public class RecordView extends Chronometer {
    private OnRecordListener onRecordListener;
    private long startTime;
    private boolean recording;

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    void onActionDown() {
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        setBase(startTime);
        setVisibility(View.VISIBLE);
        start();
        if (onRecordListener != null) {
            onRecordListener.onStart();
        }
    }

    void onActionUp() {
        if (!stopRecording()) {
            return;
        }
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (onRecordListener == null) {
            return;
        }
        if (recordTime < 1000) {
            onRecordListener.onLessThanSecond();
        } else {
            onRecordListener.onFinish(recordTime);
        }
    }

    void onActionCancel() {
        if (stopRecording() && onRecordListener != null) {
            onRecordListener.onCancel();
        }
    }

    private boolean stopRecording() {
        if (!recording) {
            return false;
        }
        recording = false;
        stop();
        setVisibility(View.GONE);
        return true;
    }
}
