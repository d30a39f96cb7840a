// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.net.AsyncWeiboRunner (outside SDK, not available).
// It takes the request and reports it as sent on the main thread; nothing leaves the device.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

public class AsyncWeiboRunner {

	public static void requestAsync(String url, WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{}");
			}
		});
	}
}
