/*
 * A ListView with a white background, a transparent cache hint and a custom selector. It reports
 * the full height of all its rows when measured, so the list does not scroll inside a bounded
 * parent.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import cn.brivovia.game9.R;

public class CategoryListView extends ListView {
	
	public CategoryListView(Context context) {
		super(context);
		
		init();
	}
	
	private void init() {
		setCacheColorHint(0);
		setBackgroundColor(0xffffffff);
		setVerticalScrollBarEnabled(true);
		setSelector(R.drawable.main_category_rank_button_corner_selector);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // 以最大高度测量，使列表完全展开
	    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	    // A MeasureSpec keeps its mode in the top two bits, so shifting MAX_VALUE right by two
	    // leaves the largest size that still fits.
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
