// Stand-in for cn.sharesdk.framework.Platform (ShareSDK): there is no sign-in service in this
// build, so an account is never valid and authorize() reports an error to the listener.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String mName;
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	public boolean isValid() {
		return false;
	}

	/**
	 * Empty here, whereas ShareSDK's removeAccount deletes the platform's saved authorization.
	 */
	public void removeAccount() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void authorize() {
		if (mListener == null) {
			return;
		}
		final PlatformActionListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(Platform.this, ACTION_AUTHORIZING,
						new UnsupportedOperationException("No sign-in service for " + mName + " in this build"));
			}
		});
	}
}
