// Stand-in for the JPush SDK's JPushInterface (the SDK is not served; no push service runs here).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	// No push service here: nothing to do.
	public static void onResume(Context context) {
	}

	// No push service here: nothing to do.
	public static void onPause(Context context) {
	}
}
