/*
 * Keeps GameDetailFragment's pager, radio buttons, indicator and web tabs in step as pages change.
 * While scrolling it slides the indicator, or pins the pager when touch scrolling is
 * force-disabled. On selection it records the index, hands the selected tab to the drawer and
 * resets the pager's touch flags. When scrolling settles it checks the matching button and redraws
 * every cached tab.
 */
package cn.brivovia.game9.biz.webpage;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.module.log.Logger;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final GameDetailFragment fragment;

    TabPageChangeListener(GameDetailFragment detailfragment) {
        fragment = detailfragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the flag is set the pager is snapped back to 0,0 and the indicator stays where it
        // is.
        if(fragment.viewPager.getForceDisableTouchScroll()) {
            fragment.viewPager.scrollTo(0, 0);
            return ; 
        } 
        ((ViewGroup.MarginLayoutParams) (fragment.tabIndicator.getLayoutParams())).leftMargin =
                fragment.tabWidth * position + fragment.tabIndicatorOffset + (int) ((fragment.tabIndicator.getWidth() + fragment.tabIndicatorOffset * 2) * positionOffset);
        fragment.tabIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
    	// The helper's index is set first so the rest of the fragment sees the new page.
    	fragment.pagerHelper.currentIndex = position;
        ScrollableBrowserTab tab = (ScrollableBrowserTab) fragment.webViews.get(position);
        if (position == 0) {
            // Only the first page gets a tab_switch event, with no data.
            JsBridgeDispatcher.fireEvent(tab, "tab_switch", null);
        }
        tab.reapplyTouchMode();
        fragment.drawer.setChildWebView(tab);
        // A new selection clears the forced lock, so swiping works again on the new page.
        fragment.viewPager.setForceDisableTouchScroll(false);
        fragment.viewPager.setNeedObtain(false);
        if (!fragment.tabButtons[position].isChecked()) {
            fragment.tabButtons[position].setChecked(true);
        }
        ((ScrollableBrowserTab) fragment.webViews.get(position)).requestFocus();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = fragment.viewPager.getCurrentItem();
            if (!fragment.tabButtons[index].isChecked()) {
                fragment.tabButtons[index].setChecked(true);
            }
            count = fragment.webViews.size();
            for (int i = 0; i < count; i++) {
                // Each tab is redrawn in its own try block, so one failing tab does not stop the
                // others.
                try {
                	((ScrollableBrowserTab) fragment.webViews.get(i)).postInvalidate();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            fragment.viewPager.postInvalidate();
        }
    }
}
