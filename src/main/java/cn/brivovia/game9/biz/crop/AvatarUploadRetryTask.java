/*
 * Retries the avatar upload for CropDialogActivity on its handler, once a second, until the
 * account reports logged in. It reads and bumps the activity's shared retryCount. After three
 * attempts it reports a failed upload through the activity's own error callback and resets the
 * count.
 */
package cn.brivovia.game9.biz.crop;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

class AvatarUploadRetryTask implements Runnable {

	final CropDialogActivity activity;
	final String encodedImage;

	AvatarUploadRetryTask(CropDialogActivity activity, String encodedImage) {
		this.activity = activity;
		this.encodedImage = encodedImage;
	}

	@Override
	public void run() {
		Logger.debug("CropActivity recreate#postDelayed uploadAvatar %d times",
				activity.retryCount);
		// 尝试3次失败-退出框
		if (activity.retryCount >= 3) {
			// A bare request of type 10015 makes onRequestError take its upload branch, which
			// closes the loading dialog, shows the failure toast and finishes the screen.
			Request request = new Request(10015);
			activity.onRequestError(request, null, 0, 0);
			activity.retryCount = 0;
		} else {
			// 尝试次数+1
			activity.retryCount += 1;
			// 获得了sid-发送上传请求
			if (BrivoViaClientApplication.getInstance().getAccountManager()
					.isLoggedIn()) {
				BrivoViaClientApplication.getInstance().getRequestSender()
						.execute(RequestFactory.createCombineFilterRequest(encodedImage), activity);
			} else {
				// 否则，继续延时1秒重试上传请求。
				activity.handler.postDelayed(this,1000);
			}
		}
	}
}
