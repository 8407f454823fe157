/*
 * Error passed to a failed image load; it carries only a message.
 */
package com.misafen.hitbeans.localimageload;

/**
 * 本地图片解码失败时交给 ImageListener.onErrorResponse 的错误
 */
public class ImageError extends Exception {

    public ImageError(String message) {
        super(message);
    }
}
