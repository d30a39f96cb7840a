/*
 * Shared WebChromeClient that routes page JavaScript into native code. prompt() calls carry bridge
 * messages to JsBridgeDispatcher, and the dispatcher's return value becomes the prompt's answer;
 * alert() text becomes an app toast; console output goes to the debug log. BrowserTab attaches the
 * one lazily built instance to every tab created with default settings.
 */
package cn.brivovia.game9.biz.base.browser;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;

public class BrowserChromeClient extends WebChromeClient {
    private static BrowserChromeClient instance;

    public static BrowserChromeClient getInstance() {
        if (null == instance) {
            instance = new BrowserChromeClient();
        }
        return instance;
    }

    // 重写此方法获取JS console中的信息
    @Override
    public boolean onConsoleMessage(ConsoleMessage msg) {
        Logger.debug("%s (%s:%d)", msg.message(), msg.sourceId(), msg.lineNumber());
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // No prompt dialog is ever shown. The returned string is what window.prompt yields in the
        // page, which makes this a synchronous call channel; BrowserTab.destroy uses it.
        String returnValue = JsBridgeDispatcher.handleMessage(view, message);
        result.confirm(returnValue);
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        BrivoViaClientApplication.getInstance().showAnimationsToast(message, null, 0, 0);
        result.confirm();
        return true;
    }
}
