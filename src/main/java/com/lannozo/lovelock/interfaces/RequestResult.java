/*
 * Implemented by whoever sends a server request; which method runs depends on how the request
 * ended.
 */
package com.lannozo.lovelock.interfaces;

import com.android.volley.NetworkResponse;

/**
 * Callbacks of a server request. onError gets null when no response arrived.
 */
public interface RequestResult {
    void onResponse(String response);

    void onError(NetworkResponse networkResponse);

    void onNullParams();

    void onCancel();
}
