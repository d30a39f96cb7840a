// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.exception.WeiboAuthException (outside SDK, not available).
// A refused sign-in: the server's error code, error and description.
package com.sina.weibo.sdk.exception;

public class WeiboAuthException extends WeiboException {

	public WeiboAuthException(String code, String error, String description) {
		super(error + " (" + code + "): " + description);
	}
}
