/*
 * Decodes a string reply and caches it with both expiry times at the maximum, so later requests
 * for the same key are answered from the cache. setForceRefresh works only if it is called before
 * the request is added to a queue, because setRequestQueue reads the flag at that moment and
 * expires the cached entry so the network is used once.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A StringRequest whose cached reply never goes out of date: once stored, it is served from the
 * cache until a request with setForceRefresh(true) fetches it again from the network.
 */
public class StringRequestForNeverOutDate extends StringRequest {

	/**
	 * Read only in setRequestQueue, so changing it after the request is queued has no effect.
	 */
	private boolean mForceRefresh = false;

	public StringRequestForNeverOutDate(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	/**
	 * true: skip the cached reply and go to the network; the new reply replaces the cached one.
	 */
	public void setForceRefresh(boolean forceRefresh) {
		mForceRefresh = forceRefresh;
	}

	/**
	 * RequestQueue.add calls this first. A forced request expires its cache entry here, so the
	 * CacheDispatcher treats it as out of date and sends the request to the network.
	 */
	@Override
	public Request<?> setRequestQueue(RequestQueue requestQueue) {
		// A request that does not cache has no entry to expire, and a null queue is passed on to
		// the parent unchanged.
		if (mForceRefresh && requestQueue != null && shouldCache()) {
			requestQueue.getCache().invalidate(getCacheKey(), true);
		}
		return super.setRequestQueue(requestQueue);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// UTF-8 is used when Content-Type names no charset; an unknown charset name throws and
			// falls back to the platform default below.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// 不管服务器的缓存头，缓存永不过期
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		// parseCacheHeaders returns null for replies the server marks as not cacheable; a bare
		// entry with the body and headers is built so the reply is cached anyway.
		if (entry == null) {
			entry = new Cache.Entry();
			entry.data = response.data;
			entry.responseHeaders = response.headers;
		}
		// With both at Long.MAX_VALUE, neither the expiry check nor the refresh check passes at
		// any current time, so no background refresh starts either.
		entry.ttl = Long.MAX_VALUE;
		entry.softTtl = Long.MAX_VALUE;
		return Response.success(parsed, entry);
	}
}
