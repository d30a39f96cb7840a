/*
 * Feeds page-load events of the fragment's browser tab back into RemotePageFragment. Page start
 * hides the page and error panes and shows loading. An error is logged, marks the fragment as
 * failed, then calls refresh; page finish also calls refresh.
 */
package cn.brivovia.game9.biz.webpage;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.module.log.Logger;

class RemotePageWebViewClient extends MainBrowserViewClient {
    final RemotePageFragment owner;

    RemotePageWebViewClient(RemotePageFragment owner) {
        this.owner = owner;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.log("H5Page#RemotePage onReceivedError errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl, new Object[0]);
        // loadFailed must be set before refresh so that refresh picks the error pane rather than
        // the page.
        this.owner.loadFailed = true;
        this.owner.refresh();
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.owner.refresh();
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.owner.networkErrorView.setVisibility(View.GONE);
        this.owner.loadingView.setVisibility(View.VISIBLE);
        this.owner.browserTab.setVisibility(View.GONE);
    }
}
