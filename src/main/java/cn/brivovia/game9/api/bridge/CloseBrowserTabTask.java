/*
 * Runnable that tears down a bridge page's web view by casting it to BrowserTab and calling
 * destroyWebView.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;

final class CloseBrowserTabTask implements Runnable {
    final WebView webView;

    CloseBrowserTabTask(WebView webView2) {
        this.webView = webView2;
    }

    @Override
    public void run() {
        ((BrowserTab) this.webView).destroyWebView();
    }
}
