/*
 * Web view client that never loads links itself: it hands each URL to the forum page through
 * GameUtil, and returning true cancels the navigation.
 */
package cn.brivovia.game9.biz.webpage;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.game9.biz.util.GameUtil;

class ForumWebViewClient extends WebViewClient {
    final GameDetailFragment owner;

    ForumWebViewClient(GameDetailFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        GameUtil.switchToPage("forum",null,url);
        return true;
    }

}
