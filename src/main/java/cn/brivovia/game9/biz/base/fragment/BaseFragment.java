package cn.brivovia.game9.biz.base.fragment;

import android.view.View;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.biz.base.browser.BrowserTab;

/**
 * Base of the pages holding several browser tabs.
 */
public abstract class BaseFragment extends cn.brivovia.game9.biz.home.BaseFragment {

    /**
     * Scrolls the tab back to the top; a tab already at the top (or forced) is reloaded instead.
     */
    public void scrollToTop(BrowserTab tab, boolean forceReload) {
        if (tab == null) {
            return;
        }
        if (forceReload || tab.getScrollY() == 0) {
            tab.reload();
        } else {
            tab.scrollTo(tab.getScrollX(), 0);
        }
    }

    /** The views of the page that show web content; none by default. */
    protected View[] getContentViews() {
        return new View[0];
    }

    /** Fires a JS event with its data into the browser tabs among the content views. */
    @Override
    public void dispatchTabEvent(String event, String data) {
        View[] views = getContentViews();
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof BrowserTab && !((BrowserTab) view).isDestroyed()) {
                JsBridgeDispatcher.fireEvent((BrowserTab) view, event, data);
            }
        }
    }
}
