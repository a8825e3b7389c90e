/* Stand-in for Fresco's image pipeline (not served on Maven Central under these names); a small working replacement for what this app calls: fetch a url, decode, cache in memory. */
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads images with OkHttp, decodes them on OkHttp's worker thread and keeps the bitmaps in a
 * memory cache keyed by url. Results are always delivered on the main thread.
 */
public class ImagePipeline {

    /**
     * Result of a fetch, called on the main thread.
     */
    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Throwable throwable);
    }

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Memory is the only cache, so an evicted or cleared bitmap is fetched over the network again,
     * where Fresco's pipeline would first look in its disk cache.
     */
    private final LruCache<String, Bitmap> memoryCache;

    public ImagePipeline() {
        // 1/8 of the heap, counted in bytes
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * 清空内存缓存
     */
    public void a() {
        memoryCache.evictAll();
    }

    /**
     * Loads the image at url: from the memory cache if present, otherwise over the network.
     */
    public void fetch(final String url, final Callback callback) {
        if (url == null) {
            postFailure(callback, new IllegalArgumentException("url is null"));
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            postSuccess(callback, cached);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postFailure(callback, e);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        postFailure(callback, new IOException("HTTP " + response.code() + " for " + url));
                        return;
                    }
                    byte[] bytes = body.bytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        postFailure(callback, new IOException("cannot decode image from " + url));
                        return;
                    }
                    memoryCache.put(url, bitmap);
                    postSuccess(callback, bitmap);
                } catch (IOException e) {
                    postFailure(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postSuccess(final Callback callback, final Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(bitmap);
            }
        });
    }

    private static void postFailure(final Callback callback, final Throwable throwable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(throwable);
            }
        });
    }
}
