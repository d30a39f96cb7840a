/*
 * Supplies the view for each pager position, which TabPagerAdapter adds to its container.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.View;

/**
 * A tabbed page that supplies the view of each pager position to a TabPagerAdapter.
 */
public interface PageEventListener {
    View getPageView(int index);
}
