// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.utils.NetworkHelper (outside SDK, not available).
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.webkit.CookieManager;

public class NetworkHelper {

	/** Drops the WebView cookies, so an earlier sign-in is not reused. */
	public static void clearCookies(Context context, String url) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
