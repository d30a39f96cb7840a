// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.WeiboMultiMessage (outside SDK, not available).
// It only holds the parts of a share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
