/*
 * Retry handler for the error overlay: it selects the tab whose WebView failed, then removes the
 * overlay.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;
import android.webkit.WebView;

class ErrorRetryClickListener implements View.OnClickListener {
    final  ErrorPageWebViewClient owner;
    final  WebView webView;


    ErrorRetryClickListener(final ErrorPageWebViewClient owner, final WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {

        try {
            // The tab index is this WebView's position among the fragment's cached tabs; any
            // failure still lets the overlay be removed.
            owner.owner.selectTab(owner.owner.webViews.indexOfValue((ScrollableBrowserTab) webView));
        } catch (Exception e) {
        }
        webView.removeAllViews();
    }
}
