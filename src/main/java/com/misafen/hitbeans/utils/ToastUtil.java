/*
 * Shows toasts with the app's toast_common layout, reusing one static Toast so each message
 * replaces the view of the last one. The overloads only choose a duration, a gravity or a string
 * resource, and all end in showToast. showToast ignores a null context or empty text.
 */
package com.misafen.hitbeans.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.misafen.hitbeans.R;

public class ToastUtil {

	/**
	 * Built on the first show from the application context and kept for the life of the process.
	 */
	public static Toast mToast;

	public static void showToast(Context context, String str, int gravity, int duration) {
		if (context != null && !TextUtils.isEmpty(str)) {
			// The toast outlives the screen that shows it, so it holds the application instead.
			context = context.getApplicationContext();
			View view = LayoutInflater.from(context).inflate(R.layout.toast_common, null);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(str);
			// Only the first call builds the toast; later calls reset gravity, duration and view
			// on the same object.
			if ( mToast==null ) {
				mToast = new Toast(context);
			}
			// Zero x and y offsets, so gravity alone places it.
			mToast.setGravity(gravity,0,0);
			mToast.setDuration(duration);
			mToast.setView(view);
			mToast.show();
		}
	}
	
	public static void showToastLong(Context context, String str, int gravity) {
		showToast(context, str, gravity, Toast.LENGTH_LONG);
	}
	
	public static void showToastLong(Context context, int strId, int gravity) {
		// The resource is read through the caller's context before showToast's null check, so
		// context must not be null here.
		String str = context.getResources().getString(strId);
		showToast(context, str, gravity, Toast.LENGTH_LONG);
	}
	
	public static void showToastLongCenter(Context context, String str) {
		showToastLong(context, str, Gravity.CENTER);
	}
	
	public static void showToastLongCenter(Context context, int strId) {
		showToastLong(context, strId, Gravity.CENTER);
	}
	
	public static void showToastShort(Context context, String str, int gravity) {
		showToast(context, str, gravity, Toast.LENGTH_SHORT);
	}
	
	public static void showToastShortCenter(Context context, String str) {
		showToastShort(context, str, Gravity.CENTER);
	}
	
	public static void showToastShort(Context context, int strId, int gravity) {
		String str = context.getResources().getString(strId);
		showToast(context, str, gravity, Toast.LENGTH_SHORT);
	}
	
	public static void showToastShortCenter(Context context, int strId) {
		showToastShort(context, strId, Gravity.CENTER);
	}
	
	
}
