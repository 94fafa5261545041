package com.devlomi.record_view;

/** Stand-in for the record-view library's listener (not served): what RecordView reports. */
public interface OnRecordListener {
    void onStart();

    /** The button was let go after at least a second; recordTime in milliseconds. */
    void onFinish(long recordTime);

    /**
     * Unlike the library's listener, this one has no onCancel for a record that is slid away.
     */
    void onLessThanSecond();
}
