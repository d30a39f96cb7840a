/*
 * Serves the fragment's pages as ScrollableBrowserTab views cached in fragment.webViews by
 * position, with the page count taken from pagerHelper. instantiateItem reuses a cached tab or
 * builds and configures a new one. destroyItem only detaches the view and keeps the cache entry,
 * so a page keeps its loaded content when it is shown again.
 */
package cn.brivovia.game9.biz.webpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

class TabWebPagerAdapter extends PagerAdapter {
	final GameDetailFragment fragment;

	TabWebPagerAdapter(GameDetailFragment gamedetailfragment) {
		fragment = gamedetailfragment;
	}

	@Override
	public int getCount() {
		return fragment.pagerHelper.getTabCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup viewgroup, int position, Object obj) {
		viewgroup.removeView((View) fragment.webViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup viewgroup, int position) {
		ScrollableBrowserTab tab;
		if (fragment.webViews.get(position) != null) {
			tab = (ScrollableBrowserTab) fragment.webViews.get(position);
		} else {
			
			tab = new ScrollableBrowserTab(fragment, fragment.getContext());
			tab.setOwerFragment(fragment);
			tab.setWebViewClient(new ErrorPageWebViewClient(fragment));
			final WebSettings settings = tab.getSettings();
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);
			settings.setCacheMode(2);
			// A new first-page tab is handed to the drawer at once, before any selection event
			// occurs.
			if (position == 0) {
				fragment.drawer.setChildWebView(tab);
			}
			fragment.webViews.put(position, tab);
		}
		// The same tab object is added and returned, which is how isViewFromObject matches them.
		viewgroup.addView(tab, -1, -1);
		return tab;
	}
}
