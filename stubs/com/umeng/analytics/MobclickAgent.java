// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (outside SDK, not available).
// It records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
