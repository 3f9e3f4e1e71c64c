/*
 * Holds one Volley RequestQueue per process. The first getInstance call builds it from that
 * context's application context, and later calls return the same object whatever context they
 * pass. getRequestQueue and addToRequestQueue both work on that one queue.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue for the whole app, made on first use with the application context.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads making the first call cannot each build a queue.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
