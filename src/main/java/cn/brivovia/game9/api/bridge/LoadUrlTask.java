/*
 * Runnable that loads a prepared javascript: URL into a BrowserTab when
 * JsBridgeDispatcher.evaluateJs runs off the main thread.
 */
package cn.brivovia.game9.api.bridge;

import cn.brivovia.game9.biz.base.browser.BrowserTab;

final class LoadUrlTask implements Runnable {
	final BrowserTab tab;
	final String url;

	LoadUrlTask(BrowserTab tab, String url) {
		this.tab = tab;
		this.url = url;
	}

	@Override
	public void run() {
		tab.loadUrl(url);
	}
}
