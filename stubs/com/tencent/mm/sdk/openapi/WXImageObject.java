// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXImageObject (outside SDK, not available).
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
}
