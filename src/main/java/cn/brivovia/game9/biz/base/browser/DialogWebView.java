/*
 * BrowserTab variant for dialog pages. After the default setup it switches to a software layer
 * where the API exists, disables wide viewport and all zooming, and drops long-click handling.
 */
package cn.brivovia.game9.biz.base.browser;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import cn.brivovia.game9.module.log.Logger;

/**
 * Dialog模式的Webview
 */
public class DialogWebView extends BrowserTab {
    public DialogWebView(Context context) {
        super(context);
        initWebSettings();
    }

    public DialogWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings();
    }

    public DialogWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebSettings();
    }

    private void initWebSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // 使用软件绘制层
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Logger.warn(e);
            }
        }

        WebSettings settings = getSettings();
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false); // 阻止页面缩放

        // 屏蔽长按事件
        setLongClickable(false);
        // Replaces the LongClickBlocker installed by initSettings with no listener.
        setOnLongClickListener(null);
    }
}
