/*
 * WebView subclass that hosts in-app pages. Construction calls initSettings, which attaches the
 * clients, blocks long presses and key sounds, and subscribes the tab to package, follow and gift
 * events; onMessage forwards those events into page JavaScript through JsBridgeDispatcher. Every
 * single-URL load passes through loadUrl, where validateUrl gates JSBridge.onEvent scripts on
 * registered bridge keys. Once destroy sets the destroyed flag, loads and events are dropped.
 * Scrolling near the bottom of the content sends one notification per content height.
 */
package cn.brivovia.game9.biz.base.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BrowserTab extends WebView implements MessageListener {
    /**
     * One instance is shared by all tabs; it consumes every long press.
     */
    private static final View.OnLongClickListener blockLongClick = new LongClickBlocker();
    private FileUrlResolver urlResolver;
    /**
     * Scaled content height at which the last bottom notification was sent. Setting it to 0
     * re-arms the notification.
     */
    private float lastContentHeight;
    /**
     * Set by reload so that the first bottom hit after a reload is swallowed instead of being sent
     * to the page.
     */
    private boolean reloading;
    private boolean destroyed = false;
    /**
     * Bridge keys are matched as substrings of event-script URLs. The map is cleared on every
     * non-javascript load, so entries live only for the current page.
     */
    private HashMap bridgeObjects = new HashMap();
    /**
     * Script URLs with this prefix deliver native events to the page. They are the only URLs that
     * validateUrl checks against the bridge keys.
     */
    private String jsEventPrefix = "javascript:if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('";

    /** 是否需要处理URL指路的地址，默认需要 */
    private boolean shouldHandleUrlDirection = true;

    public boolean getShouldHandleUrlDirection() {
        return shouldHandleUrlDirection;
    }

    public void setShouldHandleUrlDirection(boolean shouldHandleUrlDirection) {
        this.shouldHandleUrlDirection = shouldHandleUrlDirection;
    }

    /**
     * 判断WebView是否需要处理URL的指路地址
     */
    public static boolean isHandlingUrlDirection(WebView webview) {
        // Plain WebViews and null get false, so only BrowserTab instances can report true.
        return (webview != null && webview instanceof BrowserTab) ? ((BrowserTab) webview).getShouldHandleUrlDirection() : false;
    }

    public BrowserTab(Context context) {
        this(context, true);
    }

    public BrowserTab(Context context, WebViewClient client, WebChromeClient chromeClient) {
        super(context);
        initSettings(client, chromeClient);
    }

    /**
     * With false, urlResolver stays null and no event listeners are registered until initSettings
     * is called.
     */
    public BrowserTab(Context context, boolean initDefaultSettings) {
        super(context);
        if (initDefaultSettings) {
            initSettings(BrowserViewClient.getInstance(), BrowserChromeClient.getInstance());
        }
    }

    public BrowserTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(BrowserViewClient.getInstance(), BrowserChromeClient.getInstance());

    }

    public BrowserTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings(BrowserViewClient.getInstance(), BrowserChromeClient.getInstance());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initSettings(WebViewClient client, WebChromeClient chromeClient) {
        urlResolver = BrivoViaClientApplication.getInstance().getUrlMapping();
        setBackgroundColor(getResources().getColor(R.color.light_gray2));
        setWebViewClient(client);
        setWebChromeClient(chromeClient);
        GameUtil.configureWebView(this);
        // 屏蔽按键声音和长按事件
        setSoundEffectsEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Remove the built-in java bridge to call local Google Search Box
            // API.
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // 屏蔽长按事件
        setLongClickable(false);
        setOnLongClickListener(blockLongClick);
        // the page hears package, follow and gift changes (validateUrl passes the ones it registered)
        BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.WEBVIEW_PKG_STATES_CHANGE, this);
        BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.FOLLOW_STATE_CHANGE, this);
        BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.GIFT_STATE_CHANGE, this);
    }

    @Override
    public void onMessage(Message2 message) {
        // Once destroyed, events are ignored so that no script is injected into a torn-down view.
        if (destroyed) {
            return;
        }
        switch (message.type) {
            case WEBVIEW_PKG_STATES_CHANGE:
                // The payload must be a Bundle carrying gameId as an int and pkgName, state and
                // data as strings.
                Bundle state = (Bundle) message.payload;
                JsBridgeDispatcher.notifyPackageStateChanged(this, state.getInt("gameId"), state.getString("pkgName"),
                        state.getString("state"), state.getString("data"));
                break;
            case FOLLOW_STATE_CHANGE:
                // String.valueOf turns a null payload into the text "null".
                JsBridgeDispatcher.notifyFollowStateChanged(this, String.valueOf(message.payload));
                break;
            case GIFT_STATE_CHANGE:
                JsBridgeDispatcher.notifyGiftStateChanged(this, String.valueOf(message.payload));
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy() {
        if (!destroyed) {
            // On API 11 to 18 the tab only sends the hackDestroyWebView bridge message and sets
            // the flag. The loadUrl call must come before the flag is set, because the overridden
            // loadUrl drops everything once destroyed is true.
            if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 19) {
                // 强制暂停JS
                loadUrl("javascript:prompt(\"{'clz':'BrivoViaClient', 'method':'hackDestroyWebView'}\");");
                destroyed = true;
            } else {
                // The flag is set before teardown, so any later loadUrl or event is ignored.
                destroyed = true;
                destroyWebView();
            }
        }
    }

    public void destroyWebView() {
        // super.loadUrl is used to bypass the overridden loadUrl, which would reject the call now
        // that destroyed is already true. super.destroy comes last because the view is unusable
        // after it.
        try {
            // 停留在空白页
            super.loadUrl("about:blank");
            super.stopLoading();
            // 清除缓存，包括内存缓存
            super.clearCache(true);
            super.destroyDrawingCache();
            super.removeAllViews();
            super.clearHistory();
            super.destroy();
            Logger.debug("%s BrowserTab.doDestroy() called", "Browser#");
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (destroyed) return;
        if (url == null) {
            return;
        }
        try {
            // validateUrl may reject event scripts. It also clears the bridge map whenever the URL
            // is an ordinary page.
            if (validateUrl(url)) {
                Logger.debug("BrowserTab#url:" + url);
                super.loadUrl(url);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * This uses WebView's two-argument loadUrl with extra headers, which this class does not
     * override, so validateUrl is skipped and the bridge map is kept. It assumes urlResolver was
     * set by initSettings.
     */
    public void loadUrlWithParams(String url, Map params) {
        if (destroyed) return;
        if (url == null) {
            return;
        }

        lastContentHeight = 0;
        if (url.startsWith("file")) {
            url = urlResolver.resolve(url);

        }
        try {
            Logger.debug("%s loadUrl1: %s, %s", "Browser#", url, params);
            loadUrl(url, params);
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Used by BrowserViewClient for every navigation. It resolves file URLs, fetching the resolver
     * if initSettings never ran, then goes through the validating loadUrl.
     */
    public void loadResolvedUrl(String url) {
        if (destroyed) return;
        if (url == null) {
            return;
        }
        lastContentHeight = 0;
        if (url.startsWith("file")) {
            if (urlResolver == null) {
                urlResolver = BrivoViaClientApplication.getInstance().getUrlMapping();
            }
            url = urlResolver.resolve(url);
        }
        try {
            Logger.debug("%s loadUrl2: %s", "Browser#", url);
            loadUrl(url);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);

            // 滚动到接近页面底部时通知JS
            float webcontent = getContentHeight() * getScale();
            // The same height notifies only once. When more content is appended, the height
            // changes and the check re-arms.
            if (lastContentHeight != webcontent) // avoid duplicated calls
            {
                if (webcontent <= getScrollY() + getHeight() + hitBottomThreshold) {
                    if (!reloading) {
                        JsBridgeDispatcher.notifyPageScrollBottom(this);
                        lastContentHeight = webcontent;
                    } else {
                        // lastContentHeight stays 0 here, so the next scroll event that reaches
                        // the bottom does notify.
                        reloading = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void reload() {
        // Resetting the height lets the reloaded page notify again. The reloading flag suppresses
        // the first bottom hit.
        reloading = true;
        lastContentHeight = 0;
        try {
            super.reload();
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Distance in pixels from the content bottom that counts as reaching it.
     */
    private int hitBottomThreshold = 300;


    /**
     * 阈值不大于0时使用默认值300
     */
    public void setHitPageBottomThreshold(int threshold) {
        lastContentHeight = 0;
        // For example, 0 or -5 becomes 300. Resetting lastContentHeight lets the new threshold
        // fire on the next scroll.
        hitBottomThreshold = threshold <= 0 ? 300 : threshold;
    }


    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = false;
        try {
            // Exceptions from the platform are logged, and the event is then reported as not
            // handled.
            r = super.onTouchEvent(event);
        } catch (Exception e) {
            Logger.error(e);
        }
        return r;
    }

    public void addBridgeObject(String key, Object object) {
        bridgeObjects.put(key, object);
    }

    public void removeBridgeObject(String key) {
        bridgeObjects.remove(key);
    }

    public boolean isJsEventUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(jsEventPrefix);
    }

    public boolean isJavascriptUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("javascript:");
    }

    public boolean matchesBridgeKey(String url) {
        // Returns false when no keys are registered, so every event script is rejected until
        // addBridgeObject is called.
        boolean b = false;
        Set<String> keys = bridgeObjects.keySet();
        for (String key : keys) {
            if (url.contains(key)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean validateUrl(String url) {
        boolean b = true;
        // Example: an event script containing a registered key passes, and one without a
        // registered key fails. Other javascript: URLs pass and keep the map. Any other URL passes
        // and clears it.
        if (isJsEventUrl(url)) {
            b = matchesBridgeKey(url);
        } else if (!isJavascriptUrl(url)) {
            bridgeObjects.clear();
        }

        return b;
    }

    public Object getBridgeObject(String key) {
        if (bridgeObjects.containsKey(key)) {
            return bridgeObjects.get(key);
        }

        return null;
    }

    public String getKey() {
        // The key is "BrowserTab" followed by the decimal hashCode of this view.
        return "BrowserTab" + this.hashCode();
    }

    /**
     * Stored only for callers through the setter and getter; nothing in this class reads it.
     */
    private BaseFragment ownerFragment;

    public void setOwerFragment(BaseFragment f) {
        ownerFragment = f;
    }

    public BaseFragment getOwnerFragment() {
        return ownerFragment;
    }
}
