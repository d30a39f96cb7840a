/*
 * Keeps at most one gift SearchTask alive under a shared lock. Each search cancels the previous
 * one, and getResult reports the status JSON of the latest task.
 */
package cn.brivovia.game9.api.bridge;

import cn.brivovia.game9.module.log.Logger;

/**
 * 封装礼包接口的调用和结果传递
 */
public class GiftSearchManager {

	private static final Object LOCK_OBJECT = new Object();
	private static SearchTask task;

	public static void search(String url, String netParam) {
		synchronized (LOCK_OBJECT) {
			Logger.debug("%s search netParam: %s, url: %s", "Gift#", netParam, url);
			if (task != null) {
				task.cancel(true);
			}
			task = new SearchTask(url, netParam);
			task.execute();
		}
	}

	public static String getResult() {
		synchronized (LOCK_OBJECT) {
			final String result;
			if (task != null) {
				Logger.debug("%s getSearchResult: %s", "Gift#", task.result);
				result = task.result;
			} else {
				Logger.debug("%s getSearchResult: %s", "Gift#", "{\"status\":0}");
				// Status 0 means no search has been started; SearchTask itself uses 1 for pending,
				// -1 for failure and 2 with a result.
				result = "{\"status\":0}";
			}
			return result;
		}
	}

}
