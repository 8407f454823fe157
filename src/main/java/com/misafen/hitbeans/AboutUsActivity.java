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

	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.title)).setText(R.string.setting_about_us);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		loadContent();
	}

	protected void loadContent() {
		startLoading();
		GetRequest mGetRequest = new GetRequest(this, UrlConstant.ABOUNT_URL, null, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				cancelLoading();
				AboutUsResponse mAboutUsResponse = FastJsonUtil.fromJson(response, AboutUsResponse.class);
				if (mAboutUsResponse.isOk()) {
					String content = mAboutUsResponse.getData().getAboutUs();
					mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				} else {
					showTip(mAboutUsResponse.getError());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelLoading();
				showTip(R.string.error_net);
			}
		});
		mGetRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mGetRequest);
	}
}
