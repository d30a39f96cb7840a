/*
 * Receives download events for one image load task. Progress is ignored and errors are only
 * logged. On completion it logs the cache key and posts an AssistantImageApplyRunnable through
 * ThreadPools to set the image. On error nothing is posted, so the views stay as they were.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.api.request.DownloadListener;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

/**
 * 加载图片任务完成回调
 * 
 */
class AssistantImageLoadCallback implements DownloadListener {
	final AssistantImageLoadRunnable loadTask;
	
	/**
	 * 构造加载图片任务完成回调
	 * 
	 * @param loadTask 加载图片任务
	 */
	AssistantImageLoadCallback(AssistantImageLoadRunnable loadTask) {
		this.loadTask = loadTask;
	}
	
	public void onProgress(long downloaded, long total) {
		// ignore
	}
	
	public void onComplete() {
		// Concatenating with "" turns a null key into the text "null" instead of passing null to
		// the logger.
		Logger.logDebug(loadTask.cacheKey + "");
		// Setting the image is handed to a separate posted task rather than done inside the
		// download callback.
		ThreadPools.post(new AssistantImageApplyRunnable(this));
	}
	
	public void onError(Exception e) {
		Logger.logError(e + "");
	}
	
}
