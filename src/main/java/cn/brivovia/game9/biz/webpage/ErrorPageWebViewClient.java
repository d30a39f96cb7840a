/*
 * Web view client for the game detail tabs. Every navigation it is asked about goes to the forum
 * page instead of loading in place. When a page fails to load, it blanks the WebView and overlays
 * a network error view inflated from the owning fragment's activity. Clicking that overlay runs
 * ErrorRetryClickListener, which reselects the failed tab.
 */
package cn.brivovia.game9.biz.webpage;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.browser.BrowserViewClient;
import cn.brivovia.game9.biz.util.GameUtil;

class ErrorPageWebViewClient extends BrowserViewClient {
    final  GameDetailFragment owner;

    ErrorPageWebViewClient(GameDetailFragment owner) {

        super();
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true stops the WebView from loading the URL itself.
        GameUtil.switchToPage("forum",null,url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadUrl("about:blank");
        // A fragment with no activity has nothing to inflate with, so no overlay is shown.
        if (owner.getActivity() != null) {
            final View errorView = LayoutInflater.from(owner.getActivity()).inflate(R.layout.network_error, null);
            view.addView(errorView);

            final AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) errorView.getLayoutParams();
            // The offset is a quarter of the free space, e.g. a 1080 px view and a 600 px error
            // view give x = 120.
            layoutParams.x = (view.getWidth() - errorView.getWidth()) / 4;
            layoutParams.y = (view.getHeight() - errorView.getHeight()) / 4;
            view.updateViewLayout(errorView, layoutParams);
            errorView.setOnClickListener(new ErrorRetryClickListener(this, view));
        }
    }
}
