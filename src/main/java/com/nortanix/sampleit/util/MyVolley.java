/*
 * init builds the queue and an ImageLoader whose ImageCache keeps each bitmap in an LruCache under
 * the key string the loader passes in. getImageLoader returns null until init runs, which
 * SampleItApp.onCreate does.
 */
package com.nortanix.sampleit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and image loader, with an in-memory bitmap cache.
 */
public final class MyVolley {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private MyVolley() {
    }

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        // The limit is 4 * 1024 * 1024 = 4,194,304, and sizeOf counts bitmap bytes, so the cache
        // is capped by memory. A 512x512 ARGB_8888 bitmap is 1,048,576 bytes, so adding a fifth
        // one evicts the least recently used.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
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

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
