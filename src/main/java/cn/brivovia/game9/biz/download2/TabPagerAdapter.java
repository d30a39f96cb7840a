/*
 * Supplies DownloadTabsFragment's two pages: getItem asks the fragment's getTabFragment for each
 * position, and the count of 2 limits requests to positions 0 and 1.
 */
package cn.brivovia.game9.biz.download2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	final DownloadTabsFragment fragment;

	TabPagerAdapter(DownloadTabsFragment fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}

	@Override
	public Fragment getItem(int position) {
		return fragment.getTabFragment(position);
	}

	@Override
	public int getCount() {
		return 2;
	}

	// Pages are left in place when they leave the screen
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
