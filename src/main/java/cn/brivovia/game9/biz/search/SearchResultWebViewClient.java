/*
 * Keeps search navigation inside the result page. Each URL is first resolved through the app's URL
 * mapping. If the resolved URL contains "search", it loads in the same tab and is reported as
 * handled; otherwise the base client decides.
 */
package cn.brivovia.game9.biz.search;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;

class SearchResultWebViewClient extends MainBrowserViewClient {
	
	final SearchResultPage searchPage;
	
	SearchResultWebViewClient(SearchResultPage searchPage) {
		this.searchPage = searchPage;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean loaded = false;
		String resolvedUrl = searchPage.app.getUrlMapping().resolve(url);
		if (resolvedUrl.contains("search")) {
			((BrowserTab) view).loadResolvedUrl(resolvedUrl);
			loaded = true;
		} else {
			loaded = super.shouldOverrideUrlLoading(view, resolvedUrl);
		}
		return loaded;
	}
}
