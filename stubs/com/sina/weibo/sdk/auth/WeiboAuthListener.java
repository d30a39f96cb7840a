// Stand-in for the Sina Weibo SDK interface com.sina.weibo.sdk.auth.WeiboAuthListener (outside SDK, not available).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
