/*
 * Applies a downloaded image to its target view. The callback posts it once the download
 * completes, and it reaches back through that callback's load task for the activity, the cache
 * file, the cache key and the views.
 */
package cn.brivovia.game9.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 应用下载到的图片任务
 * 
 */
class AssistantImageApplyRunnable implements Runnable {
	/**
	 * This callback is the only link to the load task; every value used in run is read through
	 * loadCallback.loadTask.
	 */
	final AssistantImageLoadCallback loadCallback;
	
	/**
	 * 构造应用下载到的图片任务
	 * 
	 * @param loadCallback 加载图片任务完成回调
	 */
	AssistantImageApplyRunnable(AssistantImageLoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	public void run() {
		// Builds the drawable through the activity's helper from the cache file's absolute path,
		// keyed by cacheKey.
		BitmapDrawable drawable = loadCallback.loadTask.activity.createIconDrawable(loadCallback.loadTask.cacheFile.getAbsolutePath(), loadCallback.loadTask.cacheKey);
		loadCallback.loadTask.imageView.setBackgroundDrawable(drawable);
		loadCallback.loadTask.imageView.setVisibility(View.VISIBLE);
		// The loading indicator is optional; with a null loadingView the task only shows the
		// image.
		if (loadCallback.loadTask.loadingView != null) {
			loadCallback.loadTask.loadingView.setVisibility(View.GONE);
		}
	}

}
