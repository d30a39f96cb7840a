/*
 * Reads a text file under the app's HTML directory and returns its contents through the JS
 * callback. The request path is appended to the base path and checked with isInsideBase. The file
 * is then read with FileUtils.readCachedText in the given encoding, and its single quotes are
 * escaped. A refused or unreadable file gives an empty string with result false.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class LoadFileTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    LoadFileTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override
    public void run() {
        String msg = "";
        String content = "";
        String callbackId = null;
        boolean result = true;
        try {
            callbackId = this.request.getString("callbackId");
            String basePath = BrivoViaClientApplication.getInstance().getHtmlDirPath();
            // The parts are joined by plain concatenation. For example, base /d/html plus
            // /../secret gives /d/html/../secret, which resolves to /d/secret and is refused
            // below.
            String filePath = basePath + this.request.getString("path");
            String encoding = this.request.getString("encoding");
            if (isInsideBase(basePath, filePath)) {
                content = FileUtils.readCachedText(filePath, encoding);
            } else {
                content = null;
            }
            if (content != null) {
                // Single quotes become backslash-quote before the content reaches callbackJS.
                content = BrivoViaClientJSBridge.singleQuotePattern.matcher(content).replaceAll("\\'");
            } else {
                content = "";
                result = false;
            }
            msg = "";
        } catch (JSONException ex) {
            Logger.logError(ex);
            msg = ex.getMessage();
            result = false;
        }
        BrivoViaClientJSBridge.callbackJS((BrowserTab) this.webView, callbackId, result, msg, content);
    }

    /**
     * Both paths are made canonical, which resolves .. segments and symlinks. The target is
     * accepted only if it equals the base or starts with the base plus a separator, so /d/html2/a
     * fails against /d/html. A null or empty base means the current directory, and any IOException
     * counts as outside.
     */
    private static boolean isInsideBase(String basePath, String filePath) {
        try {
            String base = new File(basePath == null || basePath.isEmpty() ? "." : basePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
