// Stand-in for the Sina Weibo SDK interface com.sina.weibo.sdk.api.share.IWeiboShareAPI (outside SDK, not available).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
