package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * Stand-in for the record-view library's RecordView (not served): shows the running time of a
 * record while its RecordButton is held and reports the record to its OnRecordListener.
 */
public class RecordView extends Chronometer {
    private OnRecordListener onRecordListener;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    void onActionDown() {
        setBase(SystemClock.elapsedRealtime());
        setVisibility(VISIBLE);
        start();
        onRecordListener.onStart();
    }

    void onActionUp() {
        stop();
        setVisibility(GONE);
        long recordTime = SystemClock.elapsedRealtime() - getBase();
        if (recordTime < 1000) {
            onRecordListener.onLessThanSecond();
        } else {
            onRecordListener.onFinish(recordTime);
        }
    }
}
