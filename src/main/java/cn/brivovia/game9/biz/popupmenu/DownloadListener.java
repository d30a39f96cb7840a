/*
 * Callback with one no-argument method, invoked for a download action.
 */
package cn.brivovia.game9.biz.popupmenu;

public interface DownloadListener {
	public void onDownload();
}
