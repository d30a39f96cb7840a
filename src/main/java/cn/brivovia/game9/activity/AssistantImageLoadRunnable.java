package cn.brivovia.game9.activity;

import android.view.View;
import android.widget.ImageView;

import cn.brivovia.game9.api.request.ApiClient;

import java.io.File;

/**
 * 加载图片任务
 * 
 */
class AssistantImageLoadRunnable implements Runnable {
	final AssistantActivity activity;
	
	/** 图片URL */
	final String url;
	
	/** 缓存文件 */
	final File cacheFile;
	
	/** 缓存KEY */
	final String cacheKey;
	
	/** 设置图片的View */
	final ImageView imageView;
	
	/** loading图标 */
	final View loadingView;
	
	/**
	 * 构造加载图片任务
	 * 
	 * @param activity Activity
	 * @param url 图片URL
	 * @param cacheFile 缓存文件
	 * @param cacheKey 缓存KEY
	 * @param imageView 设置图片的View
	 * @param loadingView loading图标
	 */
	AssistantImageLoadRunnable(AssistantActivity activity, String url, File cacheFile, String cacheKey, ImageView imageView, View loadingView) {
		this.activity = activity;
		this.url = url;
		this.cacheFile = cacheFile;
		this.cacheKey = cacheKey;
		this.imageView = imageView;
		this.loadingView = loadingView;
	}

	public void run() {
		ApiClient.downloadToFile(url, cacheFile, new AssistantImageLoadCallback(this));
	}
	
}
