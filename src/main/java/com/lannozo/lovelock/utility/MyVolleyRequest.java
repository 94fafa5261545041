/*
 * Owns one Volley RequestQueue with a disk cache in the app cache's "volley" folder and a
 * HurlStack network. The queue is created and started on the first getInstance, and
 * destroyInstance stops and drops it. addToRequestQueue hands requests to the running queue.
 */
package com.lannozo.lovelock.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue, built on the application context.
 */
public class MyVolleyRequest {
    private static MyVolleyRequest myVolleyRequest = null;
    private RequestQueue requestQueue;

    private MyVolleyRequest(Context context) {
        // The cache path comes from the application context, so it is the same whichever context
        // the first caller passes.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Started here, so a request added right after getInstance is dispatched without any
        // further call.
        requestQueue.start();
    }

    public static synchronized MyVolleyRequest getInstance(Context context) {
        if (myVolleyRequest == null) {
            myVolleyRequest = new MyVolleyRequest(context);
        }
        return myVolleyRequest;
    }

    public static synchronized void destroyInstance() {
        if (myVolleyRequest != null) {
            // Stopping before dropping ends the old queue's threads; the next getInstance builds
            // and starts a fresh queue.
            myVolleyRequest.requestQueue.stop();
            myVolleyRequest = null;
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
