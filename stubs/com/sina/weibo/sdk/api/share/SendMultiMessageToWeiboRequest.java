// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest
// (outside SDK, not available). It only holds the request.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
