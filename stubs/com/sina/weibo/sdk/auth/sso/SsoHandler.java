// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.sso.SsoHandler (outside SDK, not available).
// Single sign-on through the Weibo app can't be had here: every sign-in is answered as cancelled,
// and no token is made.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
