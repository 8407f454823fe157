/*
 * Keeps the parent's loading, force refresh and error handling, and reads the purse disclaimer
 * HTML from its own reply type instead of the about text.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.responses.WalletHelpResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;

/**
 * 钱包帮助（免责说明）：与关于我们相同，只是标题、地址和内容不同
 */
public class WalletHelpActivity extends AboutUsActivity {

	@Override
	protected int getTitleId() {
		return R.string.wallet_help_title;
	}

	@Override
	protected String getUrl() {
		return UrlConstant.WALLET_HELP_URL;
	}

	@Override
	protected void showContent(String response) {
		WalletHelpResponse mWalletHelpResponse = FastJsonUtil.fromJson(response, WalletHelpResponse.class);
		if (mWalletHelpResponse.isOk()) {
			// mWebView is assigned by the parent's onCreate before loadContent runs.
			mWebView.loadDataWithBaseURL(null, mWalletHelpResponse.getData().getPurseDisclaimer(), "text/html", "utf-8", null);
		} else {
			showTip(mWalletHelpResponse.getError());
		}
	}
}
