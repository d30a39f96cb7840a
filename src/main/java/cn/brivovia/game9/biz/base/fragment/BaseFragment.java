package cn.brivovia.game9.biz.base.fragment;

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
}
