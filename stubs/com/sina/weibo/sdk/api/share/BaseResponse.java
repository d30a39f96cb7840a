// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.share.BaseResponse (outside SDK, not available).
// The answer to a share request; errCode 0 means sent.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
