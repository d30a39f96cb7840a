/*
 * Feeds the guide ViewPager from the activity's pageViews list. The count is the list's size. Each
 * position's view is added to the container and returned as its own key, and removed again when
 * destroyed. Since key and view are the same object, isViewFromObject is an identity check.
 */
package cn.brivovia.game9.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用户指南界面视图适配器
 * 
 */
class UserGuidePagerAdapter extends PagerAdapter {
	
	/** Activity */
	final UserGuideActivity activity;

	/** 
	 * 构造用户指南界面视图适配器
	 * 
	 * @param activity Activity
	 */
	UserGuidePagerAdapter(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is looked up again by position rather than taken from object, so pageViews must
		// not change while pages are shown.
		container.removeView(activity.pageViews.get(position));
	}

	@Override
	public int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = activity.pageViews.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

}
