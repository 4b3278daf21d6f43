/*
 * Loads bitmaps over HTTP on a shared two-thread pool and hands each result to the listener on the
 * main thread. A static LRU cache keyed by URL is checked before the network. Cached or empty URLs
 * answer at once on the calling thread; others go load, then cache, then a main-thread callback.
 * Failed loads pass null and are not cached, so the next request tries again.
 */
package com.xh.sdk.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.xh.libcommon.tools.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载图片，结果在主线程回调；下载过的图片缓存在内存中
 */
public class AsyncImageLoader {
    /**
     * Uses the default sizeOf, so 16 counts entries, not bytes: adding a 17th bitmap evicts the
     * least recently used one.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(16);
    /**
     * Static, so every loader instance shares these two worker threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader(Context context) {
    }

    public void downloadImage(final String url, final onImageLoaderListener listener) {
        if (url == null || url.length() == 0) {
            // The listener gets null synchronously, on the caller's thread.
            listener.onImageLoader(null, url);
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            listener.onImageLoader(cached, url);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    CACHE.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoader(bitmap, url);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10-second connect and read limits; a timeout ends in the catch and yields null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for data that isn't an image, which also skips the
                // cache.
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface onImageLoaderListener {
        void onImageLoader(Bitmap bitmap, String url);
    }
}
