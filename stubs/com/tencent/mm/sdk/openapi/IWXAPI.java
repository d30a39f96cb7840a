// Stand-in for the WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI (outside SDK, not available).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(j req);
}
