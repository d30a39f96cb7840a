/*
 * Callback carrying the index of the tab the user clicked.
 */
package cn.brivovia.game9.biz.base.ui;

/**
 * Told which tab of a ViewPagerTab was clicked.
 */
public interface TabClickListener {
    void onTabClick(int index);
}
