/*
 * Holds the app-wide request queue and image loader as statics; both stay null until init runs.
 * The queue pairs a size-limited disk cache with a network layer built on HostStack, which
 * percent-encodes non-ASCII URL characters and sends PATCH as POST. The image loader keeps decoded
 * bitmaps in the in-memory LRU below.
 */
package com.misafen.hitbeans.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.misafen.hitbeans.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 全局的 Volley 请求队列和图片加载器，由 Application 调用 init 创建。
 */
public class VolleyController {

	public static RequestQueue mQueue;

	private static VolleyImageLoader mImageLoader;

	/**
	 * 磁盘缓存放在 FileUtil 的网络缓存目录，设置页统计和清理的就是这个目录。
	 */
	public static void init(Context context) {
		// The application context keeps the cache and queue from holding an activity; the given
		// context is used if none is returned.
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		File cacheDir = new File(FileUtil.getNetCachePath(appContext));
		mQueue = new RequestQueue(new DiskBasedCache(cacheDir, FileUtil.DISK_CACHE_MAX_SIZE),
				new BasicNetwork(new HostStack()));
		// Starts the dispatcher threads that process added requests.
		mQueue.start();
		mImageLoader = new VolleyImageLoader(mQueue, new BitmapLruCache());
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * The JDK's HttpURLConnection, on which Robolectric runs the app, knows no PATCH and sends
	 * non-ASCII URL characters raw, where Android's own connection handles both. So PATCH goes as
	 * POST with an X-HTTP-Method-Override header, and non-ASCII characters are percent-encoded.
	 */
	static class HostStack extends HurlStack {

		HostStack() {
			super(new UrlRewriter() {
				@Override
				public String rewriteUrl(String url) {
					StringBuilder mBuilder = new StringBuilder();
					for (char c : url.toCharArray()) {
						// ASCII, including existing %XX escapes, passes through unchanged; other
						// characters become the percent-encoded bytes of their UTF-8 form, for
						// example é becomes %C3%A9.
						if (c < 0x80) {
							mBuilder.append(c);
						} else {
							for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
								// b & 0xff makes the byte unsigned, so the format prints two hex
								// digits rather than a negative number.
								mBuilder.append(String.format("%%%02X", b & 0xff));
							}
						}
					}
					return mBuilder.toString();
				}
			});
		}

		@Override
		public HttpResponse performRequest(final Request<?> request, Map<String, String> additionalHeaders)
				throws IOException, AuthFailureError {
			if (request.getMethod() != Request.Method.PATCH) {
				return super.performRequest(request, additionalHeaders);
			}
			// Copied so the caller's header map is not changed.
			Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
			headers.put("X-HTTP-Method-Override", "PATCH");
			// The wrapper forwards the original's headers, body and content type. performRequest
			// only sends it and returns the raw HttpResponse, so parsing and delivery stay with
			// the original request.
			Request<Object> mPost = new Request<Object>(Request.Method.POST, request.getUrl(), null) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return request.getHeaders();
				}

				@Override
				public byte[] getBody() throws AuthFailureError {
					return request.getBody();
				}

				@Override
				public String getBodyContentType() {
					return request.getBodyContentType();
				}

				@Override
				protected Response<Object> parseNetworkResponse(NetworkResponse response) {
					return null;
				}

				@Override
				protected void deliverResponse(Object response) {
				}
			};
			// The same retry policy gives the same timeout, which HurlStack reads from the
			// request.
			mPost.setRetryPolicy(request.getRetryPolicy());
			return super.performRequest(mPost, headers);
		}
	}

	/**
	 * 内存图片缓存，大小为可用内存的 1/8，按字节计算。
	 */
	public static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		public BitmapLruCache() {
			// maxMemory is in bytes, so a 64 MB heap gives an 8 MB cache; sizeOf must count in
			// bytes too.
			super((int) (Runtime.getRuntime().maxMemory() / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the number of rows approximates the bitmap's pixel memory.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
