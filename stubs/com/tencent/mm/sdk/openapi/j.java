// Stand-in for the WeChat SDK's send-message request, which the SDK ships under the shortened name
// com.tencent.mm.sdk.openapi.j (outside SDK, not available). Fields: transaction, message, scene
// (0 friend, 1 timeline).
package com.tencent.mm.sdk.openapi;

public class j {
	public String a_3;
	public WXMediaMessage b;
	public int c;
}
