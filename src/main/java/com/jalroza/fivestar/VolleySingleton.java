/*
 * Keeps one Volley request queue and one image loader for the app, created on first use from the
 * application context. The loader caches decoded bitmaps in memory in an LRU cache, keyed by the
 * key ImageLoader passes, and capped at one eighth of the heap limit.
 */
package com.jalroza.fivestar;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance;
    private static RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private VolleySingleton()
    {
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Limit and entry sizes are both in kilobytes: maxMemory() is in bytes, /1024 gives
            // KB, and /8 takes an eighth. E.g. a 256 MB heap limit gives 32768 KB, and a 1000x1000
            // ARGB_8888 bitmap of 4,000,000 bytes counts as 3906 KB, so about eight fit.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory()/1024)/8) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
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

    /**
     * Creates the instance on the first call; later calls return the same one, so all callers
     * share its queue and cache.
     */
    public static VolleySingleton getInstance() {
        if(instance == null)
        {
            instance = new VolleySingleton();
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
