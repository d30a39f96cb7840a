// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXMediaMessage (outside SDK, not available).
// It only holds the message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/** The body of a message: a web page or an image. */
	public interface IMediaObject {
	}
}
