package cn.brivovia.game9.biz.base.fragment;

import android.view.ViewGroup;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseFragment;

/**
 * Base of the pages built around one browser tab.
 */
public abstract class BrowserTabFragment extends BaseFragment {
    public BrowserTab browserTab;

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    /** Takes the browser tab out of its parent and destroys it, once. */
    public void destroyWebView() {
        if (browserTab != null && !browserTab.isDestroyed()) {
            if (browserTab.getParent() instanceof ViewGroup) {
                ((ViewGroup) browserTab.getParent()).removeView(browserTab);
            }
            browserTab.destroy();
        }
    }

    /** Back to the main screen. */
    public void goHome() {
        ActivityLauncher.launchMain(null);
    }

    public boolean canScrollToTop() {
        return browserTab != null && !browserTab.isDestroyed() && browserTab.getScrollY() > 0;
    }

    @Override
    public void scrollToTop() {
        if (browserTab != null && !browserTab.isDestroyed()) {
            browserTab.scrollTo(browserTab.getScrollX(), 0);
        }
    }

    @Override
    public void dispatchTabEvent(String event, String data) {
        if (browserTab != null && !browserTab.isDestroyed()) {
            JsBridgeDispatcher.fireEvent(browserTab, event, data);
        }
    }

    /** Tells the page in the browser tab whether it is now visible. */
    public void onVisibilityChanged(boolean visible) {
        if (browserTab != null && !browserTab.isDestroyed()) {
            JsBridgeDispatcher.notifyVisibleChanged(browserTab, visible);
        }
    }
}
