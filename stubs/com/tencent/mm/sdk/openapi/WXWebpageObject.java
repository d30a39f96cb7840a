// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXWebpageObject (outside SDK, not available).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
