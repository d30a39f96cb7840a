/*
 * Routes search WebView navigation: each URL is resolved through the app's URL mapping, and a
 * resolved URL containing "search" loads in the same BrowserTab and is reported handled, while
 * others go to MainBrowserViewClient.
 */
package cn.brivovia.game9.biz.search;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;

class SearchWebViewClient extends MainBrowserViewClient
{

    final SearchPage owner;

    SearchWebViewClient(SearchPage searchpage)
    {
        owner = searchpage;
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        s = owner.app.getUrlMapping().resolve(s);
        if (s.contains("search"))
        {
            ((BrowserTab)webview).loadResolvedUrl(s);
            return true;
        } else
        {
            return super.shouldOverrideUrlLoading(webview, s);
        }
    }
}
