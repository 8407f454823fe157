/*
 * Base fragment that keeps the host activity from onAttach and shows short centered toasts only
 * while the fragment is resumed.
 */
package com.misafen.hitbeans.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.misafen.hitbeans.utils.ToastUtil;

public class BaseFragment extends Fragment {
	Activity mActivity;
	/**
	 * Cleared in onPause and set in onResume; showTip(String) drops tips while it is false.
	 */
	boolean isCurrent = true;
	@Override
	public void onPause() {
		super.onPause();
		isCurrent = false;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		isCurrent = true;
	}
	
	protected void showTip(String tip){
		if (mActivity != null && isCurrent){
			ToastUtil.showToastShortCenter(mActivity, tip);
		}
	}

	/**
	 * Needs mActivity only to resolve the string; the resumed check happens in showTip(String).
	 */
	protected void showTip(int resId){
		if (mActivity != null){
			showTip(mActivity.getString(resId));
		}
	}
}
