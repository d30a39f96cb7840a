// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.exception.WeiboException (outside SDK, not available).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
