/*
 * Decodes local images off the main thread and caches them by address and requested size. get
 * answers at once from the cache, otherwise queues a decode on three worker threads; the result is
 * cached and delivered on the main thread through a LocalImageContainer. The container's cancel
 * flag is checked before decoding and again before calling back, so a cancelled request costs at
 * most one decode.
 */
package com.misafen.hitbeans.localimageload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 本地图片加载：在后台线程解码，结果放进内存缓存，回调在主线程。
 * 缓存里有的图在 get 里直接回调（isCache 为 true）。
 */
public class LocalImageLoader {

    /**
     * Reads and writes of the cache happen on the main thread, both in get and in the posted
     * result.
     */
    private LruCache<String, Bitmap> mCache;
    private ExecutorService mExecutor;
    /**
     * Bound to the main looper so listener callbacks can touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public LocalImageLoader() {
        // 用八分之一的内存做缓存
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows; a 720x540 ARGB_8888 bitmap counts 2880 * 540 =
                // 1,555,200.
                return value.getRowBytes() * value.getHeight();
            }
        };
        // At most three decodes run at once; further requests wait in the executor's queue.
        mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread mThread = new Thread(r, "LocalImageLoader");
                // Daemon threads do not keep the process alive.
                mThread.setDaemon(true);
                return mThread;
            }
        });
    }

    /**
     * 按 maxWidth x maxHeight 以内的大小加载 url（BitmapUtil.getUrlByPath 得到的地址）
     */
    public LocalImageContainer get(final String url, ImageListener listener, final int maxWidth, final int maxHeight) {
        // The size is part of the key, so the same file requested at 180x180 and at 360x360 is
        // cached twice.
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + url;
        Bitmap cachedBitmap = mCache.get(cacheKey);
        if (cachedBitmap != null) {
            LocalImageContainer mContainer = new LocalImageContainer(cachedBitmap, url, listener);
            // A cache hit calls the listener synchronously on the caller's thread, before get
            // returns the container.
            listener.onResponse(mContainer, true);
            return mContainer;
        }

        // The bitmap is filled in later on the main thread; until then getBitmap returns null.
        final LocalImageContainer mContainer = new LocalImageContainer(null, url, listener);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the costly decode when the request was cancelled while waiting in the
                // queue.
                if (mContainer.isCancel) {
                    return;
                }
                // BitmapUtil takes the height limit first, hence the swapped argument order.
                final Bitmap mBitmap = BitmapUtil.getBitmapByUrl(maxHeight, maxWidth, url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBitmap != null) {
                            // Cached even if the request was cancelled meanwhile, so a later
                            // request for the same image and size is served at once.
                            mCache.put(cacheKey, mBitmap);
                        }
                        // Checked again because cancelRequest may have run during the decode.
                        if (mContainer.isCancel) {
                            return;
                        }
                        if (mBitmap != null) {
                            mContainer.mBitmap = mBitmap;
                            mContainer.mListener.onResponse(mContainer, false);
                        } else {
                            mContainer.mListener.onErrorResponse(new ImageError("decode failed: " + url));
                        }
                    }
                });
            }
        });
        return mContainer;
    }

    /**
     * 停掉后台解码并清空缓存，之后这个 loader 不再使用
     */
    public void stop() {
        // shutdownNow interrupts running decodes and drops queued ones, so their listeners are
        // never called.
        mExecutor.shutdownNow();
        mCache.evictAll();
    }

    /**
     * 一次加载请求：加载完成后带着图片回调
     */
    public class LocalImageContainer {
        private Bitmap mBitmap;
        private String mRequestUrl;
        private ImageListener mListener;
        /**
         * Volatile because it is set on the main thread and read on a worker thread.
         */
        private volatile boolean isCancel = false;

        public LocalImageContainer(Bitmap bitmap, String requestUrl, ImageListener listener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mListener = listener;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        /**
         * 取消后不再回调
         */
        public void cancelRequest() {
            isCancel = true;
        }
    }
}
