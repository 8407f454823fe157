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
import com.misafen.hitbeans.responses.WalletHelpResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;

/**
 * 钱包帮助（免责说明）：服务器返回的内容（HTML）显示在 webview 里，布局与关于我们相同
 */
public class WalletHelpActivity extends BaseActivity {

	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.title)).setText(R.string.wallet_help_title);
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
		GetRequest mGetRequest = new GetRequest(this, UrlConstant.WALLET_HELP_URL, null, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				cancelLoading();
				WalletHelpResponse mWalletHelpResponse = FastJsonUtil.fromJson(response, WalletHelpResponse.class);
				if (mWalletHelpResponse.isOk()) {
					String content = mWalletHelpResponse.getData().getPurseDisclaimer();
					mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				} else {
					showTip(mWalletHelpResponse.getError());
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
