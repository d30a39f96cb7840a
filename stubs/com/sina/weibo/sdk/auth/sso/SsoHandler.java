// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.sso.SsoHandler (outside SDK, not available).
// Single sign-on through the Weibo app can't be had here: a sign-in is answered at once as a sign-in
// stand-in does, with a new token, valid for a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static int signIns;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		if (listener != null) {
			Bundle values = new Bundle();
			values.putString("uid", String.valueOf(10000 + ++signIns));
			values.putString("access_token", "standin-token-" + signIns);
			values.putString("expires_in", "86400");
			listener.onComplete(values);
		}
	}

	/**
	 * Does nothing in this stub, unlike the Weibo SDK, which hands the Weibo app's sign-in result
	 * to the listener.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
