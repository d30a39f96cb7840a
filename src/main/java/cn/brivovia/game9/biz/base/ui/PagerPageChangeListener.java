/*
 * Listens on a CustomViewPager and forwards each paging event to the pager's own
 * pageChangeListener whenever one is set. On page selection, it first updates the pager's settled
 * flag if settleTracking is on.
 */
package cn.brivovia.game9.biz.base.ui;

class PagerPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

	final CustomViewPager pager;

	PagerPageChangeListener(CustomViewPager pPager) {
		pager = pPager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {

		// While tracking is on, settled is true only when page 0 is selected; with tracking off
		// the flag is left unchanged.
		if (pager.settleTracking) {
			if (position == 0) {
				pager.settled = true;
			} else {
				pager.settled = false;
			}
		}

		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pager.pageChangeListener != null) {
			pager.pageChangeListener.onPageScrollStateChanged(state);
		}
	}

}
