/*
 * Checks an image download request from the JS bridge, then either sends a failure callback or
 * hands the download to the stats collector. The first try block reads callbackId and url and
 * splits out the file name. If anything fails there, the later locals stay null, so the second
 * block still runs and rejects the request instead of crashing.
 */
package cn.brivovia.game9.api.bridge;

import android.net.Uri;
import android.webkit.WebView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.module.log.Logger;

import java.util.Locale;

import org.json.JSONObject;

final class DownloadImageTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    DownloadImageTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override
    public void run() {
        // These are declared before the first try so that a parse failure leaves them null and the
        // check below treats the request as invalid.
        String callbackId = null;
        String url = null;
        String filename = null;
        Uri uri = null;
        try {
            callbackId = this.request.getString("callbackId");
            url = this.request.getString("url");
            uri = Uri.parse(url);
            filename = uri.getLastPathSegment();
            Logger.debug("%s downloadImage url: %s", "JSBridge#", url);
        } catch (Exception e2) {
            Logger.logException(e2);
        }
        try {
            String lowerFilename;
            if (filename == null) {
                lowerFilename = "";
            } else {
                lowerFilename = filename.toLowerCase(Locale.getDefault());
            }
            String scheme = uri == null ? "" : uri.getScheme();
            if (uri == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) || filename == null || filename.contains("/") || !(lowerFilename.endsWith("png") || lowerFilename.endsWith("jpg") || lowerFilename.endsWith("jpeg") || lowerFilename.endsWith("gif"))) {
                // Without a callbackId there is nobody to notify, so an invalid request is dropped
                // silently.
                if (callbackId != null) {
                    JSONObject jresponse = BrivoViaClientJSBridge.genCallbackJson(false, "url error:" + url, "");
                    JsBridgeDispatcher.sendCallback((BrowserTab) this.webView, callbackId, jresponse);
                }
            } else {
                // The file keeps its URL name inside the app's web image directory, and the stats
                // collector is also given the tab and callbackId.
                String fullPath = GameUtil.getWebImageDir(BrivoViaClientApplication.getInstance()).getAbsolutePath() + "/" + filename;
                BrivoViaClientApplication.getInstance().getStatsCollector().download(url, fullPath, (BrowserTab) this.webView, callbackId);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
