/*
 * Shows a page whose HTML comes from a server GET. onCreate sets the title and back button, then
 * loadContent queues the request, and the reply goes through showContent into the WebView.
 * Subclasses override getTitleId, getUrl and showContent to reuse this flow for other pages. The
 * request is force-refreshed, so each visit fetches the page again instead of showing a stored
 * copy.
 */
package com.misafen.hitbeans;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.AboutUsResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;

/**
 * 关于我们：服务器返回的内容（HTML）显示在 webview 里
 */
public class AboutUsActivity extends BaseActivity {

	/**
	 * Assigned in onCreate before loadContent runs, so showContent can use it.
	 */
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.title)).setText(getTitleId());
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		loadContent();
	}

	protected int getTitleId() {
		return R.string.setting_about_us;
	}

	protected String getUrl() {
		return UrlConstant.ABOUNT_URL;
	}

	/**
	 * 从回复里取出要显示的 HTML，失败时提示服务器的错误
	 */
	protected void showContent(String response) {
		AboutUsResponse mAboutUsResponse = FastJsonUtil.fromJson(response, AboutUsResponse.class);
		if (mAboutUsResponse.isOk()) {
			// A null base URL with text/html and utf-8 renders the string as a standalone page.
			mWebView.loadDataWithBaseURL(null, mAboutUsResponse.getData().getAboutUs(), "text/html", "utf-8", null);
		} else {
			showTip(mAboutUsResponse.getError());
		}
	}

	protected void loadContent() {
		startLoading();
		GetRequest mGetRequest = new GetRequest(this, getUrl(), null, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				// The loading indicator is cancelled on both the success and error paths, pairing
				// with startLoading above.
				cancelLoading();
				showContent(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelLoading();
				showTip(R.string.error_net);
			}
		});
		// Set before the request is added to the queue.
		mGetRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mGetRequest);
	}
}
