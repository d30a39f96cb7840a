/*
 * Keeps navigation of WebLoginFragment's web view inside that view and mirrors page state onto the
 * fragment's controls. shouldOverrideUrlLoading loads each link itself with the fragment's
 * extraHeaders. It goes back instead when the link repeats lastUrl, and skips the load when
 * UrlDirectManager takes the link as a download. onPageStarted and onPageFinished toggle the
 * loading flag and favourite button, refresh the back and forward buttons, clear the history once,
 * and rebuild the Referer header that the next load uses.
 */
package cn.brivovia.game9.biz.account.pages;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserViewClient;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.download.UrlDirectManager;
import cn.brivovia.game9.biz.favorite.FavoriteChecker;

class LoginWebViewClient extends BrowserViewClient {
    final WebLoginFragment owner;

    LoginWebViewClient(WebLoginFragment fragment) {
        super();
        owner = fragment;
    }

    // webivew发生网页跳转不再启动浏览器
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // 重复请求上一次的链接时回退
        if (owner.lastUrl != null && url != null && url.equals(owner.lastUrl)) {
            // A request equal to the last URL loaded here is answered by going back one page
            // instead of loading it again.
            owner.webView.goBack();
            return true;
        }

        boolean isRequestToDownload = false;

        if (BrowserTab.isHandlingUrlDirection(view)) {
            // The URL is offered to UrlDirectManager only while BrowserTab reports this view as
            // handling redirects; a true result means it was taken over and is not loaded here.
            isRequestToDownload = UrlDirectManager.handleUrl(url, view.getUrl());
        }

        if (!isRequestToDownload) {
            owner.webView.loadUrl(url, owner.extraHeaders);
            // Recorded only for loads made here, so the repeat check above compares against the
            // last link this client loaded.
            owner.lastUrl = url;
        }
        // Returns true on every path, so the WebView itself never follows the link.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // 隐藏页面顶部标题栏
        if (url.contains("id.uc.cn")) {
            view.loadUrl("javascript:document.getElementsByClassName(\"header\")[0].style.display=\"none\";");
        }

        // historyCleared makes clearHistory run only after the first finished page, so nothing
        // loaded before that page can be reached with Back.
        if (!owner.historyCleared) {
            owner.historyCleared = true;
            view.clearHistory();
        }

        if (owner.webView.canGoBack()) {
            owner.backButton.setEnabled(true);
        } else {
            owner.backButton.setEnabled(false);
        }

        if (owner.webView.canGoForward()) {
            owner.forwardButton.setEnabled(true);
        } else {
            owner.forwardButton.setEnabled(false);
        }

        // 正在加载设置为false
        owner.setLoading(false);

        // 收藏按钮状态
        owner.favoriteButton.setEnabled(true);
        if (FavoriteChecker.isFavorite(url)) {
            owner.favoriteButton.setChecked(true);
        } else {
            owner.favoriteButton.setChecked(false);
        }

        // 更新Referer
        owner.extraHeaders.clear();
        String referer = view.getOriginalUrl();
        if (referer != null) {
            owner.extraHeaders.put("Referer", referer);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // 正在加载设置为true
        owner.setLoading(true);
        // 收藏按钮状态
        owner.favoriteButton.setEnabled(false);
        boolean isintercept = false;
        // 旧版系统在页面开始加载时拦截下载链接
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (BrowserTab.isHandlingUrlDirection(view)) {
                isintercept = UrlDirectManager.handleUrl(url, view.getUrl());
            }
        }
        if (isintercept) {
            view.stopLoading();
        }
    }

}
