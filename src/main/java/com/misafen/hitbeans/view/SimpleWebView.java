/*
 * Extends WebView with fixed settings, clears all cookies at construction and installs its own
 * page and chrome clients that pass navigation, loading progress and fullscreen video events to an
 * optional OnSimpleEventListener. Each URL the page navigates to goes through
 * shouldOverrideUrlLoading, where the listener can veto it. The two custom-view callbacks share
 * mCustomView and mCustomViewCallback, so a show must be followed by a hide before another show is
 * reported to the listener.
 */
package com.misafen.hitbeans.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

@SuppressLint("SetJavaScriptEnabled")
public class SimpleWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public SimpleWebView(Context context) {
		// Delegates so that both constructors run the same settings and client setup.
		this(context, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		WebSettings setting = getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setSaveFormData(false);
		setting.setAllowFileAccess(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDefaultTextEncodingName("utf-8");
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setAppCacheEnabled(false);
		setting.setDatabaseEnabled(false);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);

		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Any exception from removing the bridge is ignored so that construction still completes.
		try {
			removeJavascriptInterface("searchBoxJavaBridge_");
		} catch (Exception e) {
		}
		// createInstance must come before getInstance, which throws if no instance has been
		// created.
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().startSync();
		// These calls clear the shared CookieManager, so cookies are removed for every WebView in
		// the app, not just this one.
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeAllCookie();
		
		// The client fields are instance initializers, which Java runs right after super()
		// returns, so they are already set here.
		setWebChromeClient(m_chromeClient);
		setWebViewClient(mWebViewClient);
	}

	final String TAG = "SimpleWebView";

	WebViewClient mWebViewClient = new WebViewClient() {

		public void onPageFinished(WebView view, String url) {
			Log.e(TAG, "onPageFinished url: " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e(TAG, "shouldOverrideUrlLoading url: " + url);
			if (mOnSimpleEventListener != null) {
				if (mOnSimpleEventListener.onLoadUrl(url)) {
					loadUrl(url);
				}
			}else{
				loadUrl(url);
			}
			return true;
		}

		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			Log.e(TAG, "shouldInterceptRequest :url: " + url);
			return super.shouldInterceptRequest(view, url);
		}
	};
	WebChromeClient m_chromeClient = new WebChromeClient() {
		// If a callback is already held, the new request only dismisses and clears the earlier
		// one, and the listener is not told about the new view; otherwise the view and callback
		// are stored and handed to onShowFullScreen.
		public void onShowCustomView(View view, CustomViewCallback callback) {
			try {
				super.onShowCustomView(view, callback);
				if (mCustomViewCallback != null) {
					mCustomViewCallback.onCustomViewHidden();
					mCustomViewCallback = null;
				} else {
					mCustomView = view;
					mCustomViewCallback = callback;
					if (mOnSimpleEventListener != null) {
						mOnSimpleEventListener.onShowFullScreen(mCustomView);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}

		// The listener receives the last stored mCustomView, which is not cleared here, so it can
		// still be the view of an earlier show.
		public void onHideCustomView() {
			try {
				super.onHideCustomView();
				if (mCustomViewCallback != null) {
					mCustomViewCallback.onCustomViewHidden();
					mCustomViewCallback = null;
				}
				if (mOnSimpleEventListener != null) {
					mOnSimpleEventListener.onCloseFullScreen(mCustomView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		};

		// A value of 100 ends the loading display; any other value is forwarded, e.g. 45 becomes
		// onloading(45).
		public void onProgressChanged(WebView view, int newProgress) {
			Log.e(TAG, "newProgress : " + newProgress);

			if (newProgress == 100) {
				if (mOnSimpleEventListener != null) {
					mOnSimpleEventListener.closeLoading();
				}
			} else {
				if (mOnSimpleEventListener != null) {
					mOnSimpleEventListener.onloading(newProgress);
				}
			}
			super.onProgressChanged(view, newProgress);
		};
		
		// Returns a 10x10 RGB_565 bitmap as the poster for videos that have none.
		public Bitmap getDefaultVideoPoster() {
			Log.e(TAG, "getDefaultVideoPoster" );
		    return Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
		}
		
		public View getVideoLoadingProgressView() {
			Log.e(TAG, "getVideoLoadingProgressView" );
	    	   return new ProgressBar(getContext());
		}
		
	};

	/**
	 * Does nothing when there is no earlier history entry.
	 */
	public void goBack() {
		if (canGoBack()) {
			super.goBack();
		}
	}

	public void goForward() {
		if (canGoForward()) {
			super.goForward();
		}
	}

	public void release() {
		// Stops the current load, replaces the page with a blank one, and clears the cache,
		// including files on disk.
		stopLoading();
		loadUrl("about:blank");
		clearCache(true);
	}

	@SuppressLint("NewApi")
	public void onPause() {
		// Only passes the call on for API levels 12 and above; on 11 and below it does nothing.
		if (Build.VERSION.SDK_INT > 11) {
			super.onPause();
		}
	}

	@SuppressLint("NewApi")
	public void onResume() {
		if (Build.VERSION.SDK_INT > 11) {
			super.onResume();
		}
	}

	public OnSimpleEventListener getmOnSimpleEventListener() {
		return mOnSimpleEventListener;
	}

	public void setOnSimpleEventListener(OnSimpleEventListener mOnSimpleEventListener) {
		this.mOnSimpleEventListener = mOnSimpleEventListener;
	}

	/**
	 * When this is null, every URL is loaded and all progress and fullscreen events are dropped.
	 */
	OnSimpleEventListener mOnSimpleEventListener;
	View mCustomView;
	WebChromeClient.CustomViewCallback mCustomViewCallback;

	public interface OnSimpleEventListener {
		public void onShowFullScreen(View view);

		public void onCloseFullScreen(View view);

		public void onloading(int progress);

		/**
		 * Returns true to let the URL load and false to cancel it.
		 */
		public boolean onLoadUrl(String url);

		public void closeLoading();
	}
}
