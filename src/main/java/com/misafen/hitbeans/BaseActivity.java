/*
 * Base screen that the app's activities extend. It shows at most one non-cancelable progress
 * dialog at a time. It drops short toasts while the screen is paused and closes the screen when a
 * "logout" broadcast arrives. It also passes resume and pause to the push and analytics SDKs, and
 * plays a slide-out animation on back. The isCurrent flag is set by onResume and onPause and read
 * by showTip.
 */
package com.misafen.hitbeans;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.misafen.hitbeans.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	/**
	 * True from onResume until onPause, so tips sent while the screen is in the background are
	 * dropped.
	 */
	protected boolean isCurrent = true;
	/**
	 * Read in both onCreate and onDestroy, so it must keep the same value between them:
	 * unregistering a receiver that was never registered throws.
	 */
	protected boolean mNeedListener = true;
	ProgressDialog mProgressDialog;

	public void startLoading() {
		try {
			// Creates and shows a dialog only when none exists, so repeated calls show a single
			// dialog.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If show fails, the field is cleared so the next call tries again.
			mProgressDialog = null;
		}
	}

	public void cancelLoading() {
		try {
			if (mProgressDialog != null)
				mProgressDialog.cancel();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when cancel throws, so the next startLoading builds a fresh dialog.
		mProgressDialog = null;
	}

	public void showTip(String tip) {
		if (isCurrent)
			ToastUtil.showToastShortCenter(this, tip);
	}

	public void showTip(int resId) {
		showTip(getString(resId));
	}

	/**
	 * Skips the isCurrent check, so the toast appears even while paused.
	 */
	public void showTipWithoutLimit(int resId) {
		ToastUtil.showToastShortCenter(this, resId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mNeedListener)
			registerReceiver(mBroadcastReceiver, new IntentFilter("logout"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNeedListener)
			unregisterReceiver(mBroadcastReceiver);
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "logout" broadcast closes every open screen that registered this receiver.
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		isCurrent = true;
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isCurrent = false;
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
