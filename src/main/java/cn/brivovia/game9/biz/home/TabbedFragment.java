/*
 * Base fragment for screens with a header bar, a tab strip and a swipeable pager, stacked
 * vertically in that order. Subclasses fill the header and tabs, supply the titles array and
 * create each page fragment. Tab taps move the pager, and pager scrolling moves the tab indicator.
 * The titles array must be set before the layout is built, because the pager's offscreen limit and
 * page count are read from it.
 */
package cn.brivovia.game9.biz.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.base.ui.HeaderBar;
import cn.brivovia.game9.biz.base.ui.ViewPagerTab;
import cn.brivovia.game9.biz.base.ui.DialogCallback;
import cn.brivovia.game9.biz.base.ui.TabClickListener;
import cn.brivovia.game9.biz.util.RequestIdGenerator;

public abstract class TabbedFragment extends BaseFragment implements ViewPager.OnPageChangeListener, DialogCallback, TabClickListener {



    protected ViewPagerTab tabBar;

    protected ViewPager viewPager;

    protected String[] titles;

    protected HeaderBar headerBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is built only once and reused when the view is recreated; BaseFragment's
        // onCreateView then returns it.
        if (rootView == null) {
            rootView = createContentLayout();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected View createContentLayout() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        addHeaderBar(layout);
        addTabBar(layout);
        addViewPager(layout);

        return layout;
    }


    protected void addHeaderBar(LinearLayout layout) {
        headerBar = (HeaderBar)this.getActivity().getLayoutInflater().inflate(cn.brivovia.game9.R.layout.header_bar, layout,
                false);
        headerBar.setId(RequestIdGenerator.nextId());
        // -1 is MATCH_PARENT width; the height comes from the top_bar_height dimension.
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1,
                app.getResources().getDimensionPixelSize(cn.brivovia.game9.R.dimen.top_bar_height));
        layout.addView(headerBar, layoutParams10);
        headerBar.setHeaderClickListener(this);
        this.setupHeaderBar(headerBar);
    }

    /**
     * 由子类完成HeaderBar具体内容的设置
     */
    protected abstract void setupHeaderBar(HeaderBar headerBar);


    protected void addTabBar(LinearLayout layout) {
        tabBar = new ViewPagerTab(this.getActivity());
        tabBar.setId(RequestIdGenerator.nextId());
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1,
                tabBar.getTabHeight());
        layout.addView(tabBar, layoutParams5);
        tabBar.setTabClickListener(this);

        this.setupTabBar(tabBar);
    }

    /**
     * 由子类完成TabBar具体内容的设置
     */
    protected abstract void setupTabBar(ViewPagerTab tabBar);

    protected void addViewPager(LinearLayout layout) {
        viewPager = new CustomViewPager(this.getActivity());
        viewPager.setId(RequestIdGenerator.nextId());
        LinearLayout.LayoutParams layoutPager = new LinearLayout.LayoutParams(-1, -1);
        layout.addView(viewPager, layoutPager);
        viewPager.setOnPageChangeListener(this);
        // Keeping as many offscreen pages as there are titles keeps every tab's fragment alive; a
        // null titles array throws here.
        viewPager.setOffscreenPageLimit(this.titles.length);
        viewPager.setAdapter(new TabPagerAdapter(this, this.getChildFragmentManager()));
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Forwards the page index and pixel offset so the tab indicator tracks the swipe.
        tabBar.onPageScrolled(arg0, arg2);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int arg0) {
        onTabChangedStat(arg0);
    }

    /** Records the stat of the tab just selected. */
    protected void onTabChangedStat(int position) {
    }

    @Override
    public void onTabClick(int index) {
        // true scrolls smoothly, which also fires onPageSelected and the stat hook.
        this.viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onShow() {
        onShown();
    }

    /**
     * instantiateItem returns the fragment already attached for the current position, so its
     * onPageHidden runs. Every page fragment must extend BaseFragment, or the cast fails.
     */
    @Override
    public void onHide() {
        ((BaseFragment)this.viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).onPageHidden();
    }

    @Override
    public void onCancel() {
    }
    protected abstract Fragment createPageFragment(int position);
}
