// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.TextObject (outside SDK, not available).
// It only holds the text of a share message.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
