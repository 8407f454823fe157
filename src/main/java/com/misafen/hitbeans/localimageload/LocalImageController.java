/*
 * Shares one LocalImageLoader across the picker screens and its cache with it; stop ends it and
 * drops it.
 */
package com.misafen.hitbeans.localimageload;

/**
 * 选图界面共用的 LocalImageLoader；关闭选图界面时 stop，下次用时重新创建
 */
public class LocalImageController {

    /**
     * Created lazily on the first getImageLoader call, not at class load.
     */
    private static LocalImageLoader mImageLoader;

    public static LocalImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new LocalImageLoader();
        }
        return mImageLoader;
    }

    public static void stop() {
        if (mImageLoader != null) {
            mImageLoader.stop();
            // Clearing the reference matters because a stopped loader's executor rejects new work;
            // the next getImageLoader builds a fresh one.
            mImageLoader = null;
        }
    }
}
