/*
 * Click handler for the tab buttons managed by TabManager. It finds the tab index from the
 * button's tag and, on first use, creates and caches a ScrollableBrowserTab for that index. It
 * then loads the tab's URL, moves the highlight from the previous button, and moves the fragment
 * and ViewPager to the new index. Clicking the button that is already selected forces a reload
 * instead.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;
import android.webkit.WebSettings;

class TabClickListener implements View.OnClickListener {
    final TabManager owner;

    TabClickListener(TabManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final View lastSelected = (View) owner.tabViews.get(owner.currentIndex);
        final String pageType = (String) v.getTag();
        final int pageId = owner.owner.findTabIndexByTag(pageType);

        ScrollableBrowserTab webView = (ScrollableBrowserTab) owner.owner.webViews.get(pageId);

        // A new tab gets the error page client, a wide viewport, zoom and no caching, and is
        // stored so later clicks reuse it.
        if (webView == null) {
            webView = new ScrollableBrowserTab(owner.owner, owner.owner.getActivity());
            webView.setWebViewClient(new ErrorPageWebViewClient(owner.owner));
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            owner.owner.webViews.put(pageId, webView);
        }

        if (lastSelected != null) {
            if (lastSelected.getId() == id) {// 重复点击当前tab时重新加载
                // The unlock is needed because loadPage ignores calls while the tab is locked.
                webView.setScrollLocked(false);
                webView.loadPage(owner.owner.pagerHelper.getTabUrl(pageId));
                return;
            }
            // 取消上一个tab的选中状态
            lastSelected.setSelected(false);
        }

        // Only the zq_database page has JavaScript turned off; other tabs keep their settings.
        if (pageType.equals("zq_database")) {
            webView.getSettings().setJavaScriptEnabled(false);
        }

        webView.loadPage(owner.owner.pagerHelper.getTabUrl(pageId));

        // 选中当前tab
        v.setSelected(true);
        owner.currentIndex = pageId;
        owner.owner.switchTab(pageType);
        // 同步ViewPager到当前页
        owner.viewPager.setCurrentItem(owner.currentIndex, true);
    }
}
