// Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK one-key share GUI): there is no
// sharing service in this build, so show() shares nothing and reports onCancel to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private PlatformActionListener mCallback;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	/**
	 * Ignores the value, like every setter here, whereas OnekeyShare keeps each one for the share
	 * it shows.
	 */
	public void setUrl(String url) {
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setImageBitmap(Bitmap bitmap) {
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		if (mCallback == null) {
			return;
		}
		final PlatformActionListener callback = mCallback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCancel(null, 0);
			}
		});
	}
}
