/*
 * Callback that launches APK installation for the path held in tag when the Boolean result is
 * false; a true result does nothing.
 */
package cn.brivovia.game9.biz.download.impl;

import cn.brivovia.game9.biz.download.callback.ResultCallback;
import cn.brivovia.game9.biz.util.NavigationUtil;

class CancelNotificationCallback implements ResultCallback {
	final DownloadTaskManager owner;
	final String tag;

	CancelNotificationCallback(DownloadTaskManager owner, String tag){
		this.owner = owner;
		this.tag = tag;
	}

	@Override
	public void onResult(Object resultContent) {
		if (!(Boolean) resultContent){
			NavigationUtil.installApk(owner.app, tag);
		}
	}
}
