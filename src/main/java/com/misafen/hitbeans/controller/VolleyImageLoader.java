/*
 * Volley ImageLoader subclass that keeps the ImageCache passed to its constructor so callers can
 * read it back through getImageCache.
 */
package com.misafen.hitbeans.controller;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class VolleyImageLoader extends ImageLoader {

	ImageCache mImageCache;
	public VolleyImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
		mImageCache = imageCache;
	}
	
	public ImageCache getImageCache(){
		return this.mImageCache;
	}

}
