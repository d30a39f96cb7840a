// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.utils.LogUtil (outside SDK, not available).
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
