// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.share.WeiboShareSDK (outside SDK, not available).
// The API it makes takes each share request and reports it as sent; nothing leaves the device.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	/** The last request handed over as sent. */
	public static SendMultiMessageToWeiboRequest lastSent;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareApi();
	}

	static class ShareApi implements IWeiboShareAPI {
		SendMultiMessageToWeiboRequest lastRequest;

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			lastRequest = request;
			lastSent = request;
			return request != null;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			// The intent is ignored: a pending request gets one answer with errCode 0, unlike the
			// Weibo SDK, which reads the answer from the intent.
			if (lastRequest == null || response == null) {
				return false;
			}
			lastRequest = null;
			response.onResponse(new BaseResponse());
			return true;
		}
	}
}
