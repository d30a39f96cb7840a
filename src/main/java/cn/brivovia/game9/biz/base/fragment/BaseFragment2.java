package cn.brivovia.game9.biz.base.fragment;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseFragment;

/**
 * Base of the pages built around one browser tab.
 */
public abstract class BaseFragment2 extends BaseFragment {
    protected BrowserTab browserTab;

    /** Back to the main screen. */
    public void goHome() {
        ActivityLauncher.launchMain(null);
    }
}
