// Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK): no sharing service; hands out
// Platform stand-ins that share and sign in nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
