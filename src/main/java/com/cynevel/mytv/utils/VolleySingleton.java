/*
 * Keeps one Volley RequestQueue, and an ImageLoader on top of it, per application. Callers pass
 * any Context and all share the same queue and in-memory bitmap cache for as long as the
 * application object stays the same.
 */
package com.cynevel.mytv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private final Context context;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries here, since sizeOf is not overridden, so at most 20 bitmaps
            // are held and the least recently used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    // One queue per application; a new application (a restarted process) gets a new one.
    public static synchronized VolleySingleton getInstance(Context context) {
        // The application context is what gets kept, so the static instance never holds on to the
        // activity that asked for it.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new VolleySingleton(app);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
