package com.devlomi.record_view;

/**
 * Stand-in for the record-view library's listener (com.devlomi record-view is not served): what
 * RecordView reports while its RecordButton is held.
 */
public interface OnRecordListener {
    void onStart();

    void onCancel();

    /** The button was let go after at least a second; recordTime in milliseconds. */
    void onFinish(long recordTime);

    void onLessThanSecond();
}
