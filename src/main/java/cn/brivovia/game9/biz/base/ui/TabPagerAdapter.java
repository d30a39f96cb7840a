/*
 * Asks the PageEventListener for the view of each position and adds it to the pager, so the host
 * owns the views and may hand out the same one again.
 */
package cn.brivovia.game9.biz.base.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager over a fixed number of views that the host page creates and keeps.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final int count;
    private final PageEventListener host;

    public TabPagerAdapter(int count, PageEventListener host) {
        this.count = count;
        this.host = host;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = host.getPageView(position);
        // A view handed out again may still sit in a container, and a view with a parent cannot be
        // added again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
