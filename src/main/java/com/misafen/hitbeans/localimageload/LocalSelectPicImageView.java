/*
 * Shows a picker thumbnail loaded by address, asking the loader for a third of the screen width
 * and cancelling its previous request whenever the address changes.
 */
package com.misafen.hitbeans.localimageload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 选图列表里的图片：按地址从 LocalImageLoader 加载缩略图，换地址时取消上一次加载
 */
public class LocalSelectPicImageView extends ImageView {

    /**
     * The request currently bound to this view; null when nothing is loading or shown.
     */
    private LocalImageLoader.LocalImageContainer mImageContainer;

    public LocalSelectPicImageView(Context context) {
        super(context);
    }

    public LocalSelectPicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalSelectPicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * url 为 null 时只清空图片
     */
    public void setImageUrl(String url, LocalImageLoader imageLoader) {
        // 同一张图正在加载或已显示
        if (url != null && mImageContainer != null && url.equals(mImageContainer.getRequestUrl())) {
            // A non-null address that equals the current request starts no new load and keeps the
            // current image.
            return;
        }
        if (mImageContainer != null) {
            // Cancelling stops the old result from landing in this view after it has been reused
            // for another picture.
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        // Cleared before loading so the old picture is not shown under the new address.
        setImageBitmap(null);
        if (url == null) {
            return;
        }

        // 一行三张，按屏幕宽度的三分之一解码
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        mImageContainer = imageLoader.get(url, new ImageListener() {
            @Override
            public void onResponse(LocalImageLoader.LocalImageContainer localImageContainer, boolean isCache) {
                // On a cache hit this runs inside get, before mImageContainer is assigned, so the
                // picture appears at once.
                setImageBitmap(localImageContainer.getBitmap());
            }

            @Override
            public void onErrorResponse(ImageError imageError) {
            }
        }, size, size);
    }
}
