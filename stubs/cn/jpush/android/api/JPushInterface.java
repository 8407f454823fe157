// Stand-in for cn.jpush.android.api.JPushInterface (JPush): there is no push service in this
// build; the lifecycle hooks do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
