// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (outside SDK, not available).
// The API it makes takes each send-message request and reports it as sent; nothing leaves the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** The last request handed over as sent. */
	public static j lastSent;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	static class Api implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(j req) {
			if (req == null || req.b == null || req.b.mediaObject == null) {
				return false;
			}
			lastSent = req;
			return true;
		}
	}
}
