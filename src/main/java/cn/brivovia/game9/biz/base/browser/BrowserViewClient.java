/*
 * A single shared WebViewClient that hands every link a page follows to its tab's own URL loading.
 * It also retries failed loads of URLs that contain a fragment: first the URL without its
 * fragment, then the full URL 400 ms later. Rapid repeat failures of one URL are counted, and
 * retries stop once six are reached.
 */
package cn.brivovia.game9.biz.base.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.game9.app.BrivoViaClientApplication;

public class BrowserViewClient extends WebViewClient {
    private static BrowserViewClient instance;
    private String lastErrorUrl = null;
    private long lastErrorTime;
    private int errorRetryCount = 0;
    private BrivoViaClientApplication app;

    protected BrowserViewClient() {
        app = BrivoViaClientApplication.getInstance();
    }

    public static BrowserViewClient getInstance() {
        if (null == instance) {
            instance = new BrowserViewClient();
        }
        return instance;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every WebView given this client must be a BrowserTab, or this cast throws.
        BrowserTab bt = (BrowserTab) view;
        bt.loadResolvedUrl(url);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
        if (lastErrorUrl != null && lastErrorUrl.equals(failingUrl)) {
            long now = System.currentTimeMillis();
            // A repeat failure within 1000 ms of the last retry raises the count, and a slower one
            // resets it to 0.
            if (now - lastErrorTime < 1000) {
                errorRetryCount++;
            } else {
                errorRetryCount = 0;
            }
        } else {
            lastErrorUrl = failingUrl;
            errorRetryCount = 0;
        }

        if (errorRetryCount < 6) {
            // This is set only when a retry happens.
            lastErrorTime = System.currentTimeMillis();
            if (failingUrl != null && failingUrl.contains("#")) {
                view.loadUrl(failingUrl.split("#")[0]);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(failingUrl);
                    }
                }, 400);
            }
        }
    }
}
