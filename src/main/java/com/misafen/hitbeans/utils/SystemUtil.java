package com.misafen.hitbeans.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtil {

	/**
	 * 当前时区，如 "+0800"
	 */
	public static String getTimezone() {
		SimpleDateFormat format = new SimpleDateFormat("Z", Locale.US);
		return format.format(new Date());
	}

	/**
	 * 隐藏当前焦点所在的软键盘
	 */
	public static void hideKeyBorad(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
