/*
 * Pager adapter whose pages and count come from the host TabbedFragment. destroyItem is empty, so
 * fragments scrolled off screen are never detached and keep their state.
 */
package cn.brivovia.game9.biz.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

class TabPagerAdapter extends FragmentPagerAdapter {
    final TabbedFragment host;


    TabPagerAdapter(TabbedFragment host, FragmentManager fm) {
        super(fm);
        this.host = host;
    }

    @Override
    public Fragment getItem(int position) {
        return this.host.createPageFragment(position);
    }

    @Override
    public int getCount() {
        return this.host.titles.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
