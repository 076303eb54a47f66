package com.jalroza.fivestar;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class VolleySingleton {
    private static VolleySingleton instance;
    private static com.android.volley.RequestQueue requestQueue;
    private com.android.volley.toolbox.ImageLoader imageLoader;
    private VolleySingleton()
    {
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(MyApplication.getAppContext());
        imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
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

    public static VolleySingleton getInstance() {
        if(instance == null)
        {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public com.android.volley.toolbox.ImageLoader getImageLoader() {
        return imageLoader;
    }
}
