/*
 * Exposes the first web tab of an open game detail window, the tab that loads game/info.html, so
 * page tests in other packages can drive it.
 */
package cn.brivovia.game9.biz.webpage;

import android.app.Activity;

import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.biz.base.browser.BrowserTab;

/** The tabs of an open game detail screen, for page tests in other packages. */
public final class GameDetailPages {
    private GameDetailPages() {
    }

    public static BrowserTab firstTab(Activity window) {
        return PageHost.fragment(window, GameDetailFragment.class).webViews.get(0);
    }
}
