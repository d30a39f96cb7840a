// Stand-in for the Sina Weibo SDK interface com.sina.weibo.sdk.api.share.IWeiboHandler (outside SDK, not available).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	/** Receives the answer to a share request. */
	interface Response {
		void onResponse(BaseResponse response);
	}
}
