/*
 * Receives a loaded local image container, flagged when cached, or an error.
 */
package com.misafen.hitbeans.localimageload;

public interface ImageListener {
    public void onResponse(LocalImageLoader.LocalImageContainer localImageContainer, boolean isCache);
    public void onErrorResponse(ImageError imageError);
}
