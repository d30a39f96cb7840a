/*
 * Answers a JS request for download state: it reads callbackId from params, fetches
 * DownloadManager2.getStateJson() and reports either the state or the exception message through
 * BrivoViaClientJSBridge.callbackJS on the same WebView.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.download.DownloadManager2;

import org.json.JSONObject;

final class CallbackTask implements Runnable {
	final JSONObject params;
	final WebView webView;

	CallbackTask(JSONObject params, WebView webView) {
		this.params = params;
		this.webView = webView;
	}

	@Override
	public void run() {
		boolean isSuccess = false;
		String errMsg = "";
		JSONObject callbackData = null;
		String callbackId = null;
		try {
			callbackId = params.getString("callbackId");
			callbackData = DownloadManager2.getStateJson();
			isSuccess = true;
		} catch (Exception e) {
			errMsg = e.getMessage();
			Logger.error(e);
		}
		// Runs even after a failure, so the page always gets a reply; callbackId stays null if
		// getString threw because the key was missing.
		BrivoViaClientJSBridge.callbackJS((BrowserTab) webView, callbackId, isSuccess, errMsg, callbackData);
	}
}
