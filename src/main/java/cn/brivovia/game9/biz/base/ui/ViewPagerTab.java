/*
 * Builds a vertical tab strip with a shadow, a row of equal-width clickable text tabs spanning the
 * screen width, a sliding indicator under the selected tab and a thin line below.
 * setTitlesAndSelect creates these children in that order and must run before onPageScrolled,
 * which uses the tab row and the indicator it creates. Clicks report the tapped tab's index to the
 * TabClickListener. onPageScrolled takes a page position and offset, recolors the tabs once the
 * offset is zero and moves the indicator by changing its left margin.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;

import java.util.ArrayList;
import java.util.List;

/**
 * tab
 * 
 */
public class ViewPagerTab extends LinearLayout implements
		android.view.View.OnClickListener {

	/**
	 * TextViews of the tabs in index order, replaced by a new list on each setTitlesAndSelect
	 * call.
	 */
	private List tabs;
	// Tab数量
	private int tabCount;
	// tab的宽度
	private int tabWidth;
	// Tab的标题容器
	private LinearLayout tabContainer;
	private TabClickListener listener;
	// tab高度
	private int tabHeight;
	// 滚动块
	private LinearLayout.LayoutParams indicatorParams;
	// 指示线左边距
	private int indicatorMargin;

	// 指示线
	private View indicator;
	// 阴影高度
	private int shadowHeight;

	// tab文字高度
	private int tabTextHeight;

	// 滚动条高度
	private int lineHeight;

	// 分割线高度
	private int dividerHeight;

	public ViewPagerTab(Context context) {
		super(context);
		initViews();
	}

	public ViewPagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(LinearLayout.VERTICAL);
		tabHeight = getResources().getDimensionPixelSize(
				R.dimen.top_nav_bg_height);
		shadowHeight = getResources().getDimensionPixelSize(
				R.dimen.nav_and_bottom_shadow_height);
		lineHeight = getResources().getDimensionPixelSize(
				R.dimen.top_nav_scoll_line_height);
		// The divider is a fixed 1 pixel rather than a dimension resource.
		dividerHeight = 1;
		tabTextHeight = tabHeight - shadowHeight - lineHeight - dividerHeight;
	}

	public int getTabHeight() {
		return tabHeight;
	}

	public void setTabClickListener(TabClickListener listener) {
		this.listener = listener;
	}

	private void addShadow() {
		ImageView shadowView = new ImageView(getContext());
		shadowView.setBackgroundResource(R.drawable.nav_shadow);
		LinearLayout.LayoutParams shadowViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight);
		ViewPagerTab.this.addView(shadowView, shadowViewParams);
	}

	private void addIndicatorLine() {
		View indicatorLineView = new View(getContext());
		indicatorLineView.setBackgroundResource(R.drawable.top_nav_indicator_color);
		LinearLayout.LayoutParams indicatorLineViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
		ViewPagerTab.this.addView(indicatorLineView, indicatorLineViewParams);
	}

	private void addTab(String title) {
		TextView textView = new TextView(getContext());
		textView.setText(title);
		textView.setTextSize(16F);
		textView.setTextColor(Color.parseColor("#666666"));
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				tabWidth, tabTextHeight);
		tabContainer.addView(textView, textViewParams);
		tabs.add(textView);
		// The tag holds this tab's index, which onClick reads back as an Integer. It is set after
		// the add so that size()-1 is this tab.
		textView.setTag(tabs.size() - 1);
		textView.setOnClickListener(this);
	}

	public void setTitles(String[] tabItems) {
		setTitlesAndSelect(tabItems, 0);
	}

	public void setTitlesAndSelect(String[] itemTitles, int selectedTabIndex) {
		// An empty array also throws NullPointerException, not only null, and the selected index
		// must lie in 0..length-1.
		if (itemTitles == null || itemTitles.length == 0) {
			throw new NullPointerException("itemTitles is null");
		}
		if (selectedTabIndex < 0 || selectedTabIndex >= itemTitles.length) {
			throw new IllegalArgumentException("error selectedTabIndex");
		}
		// Each call appends a fresh shadow, tab row, indicator and line to this layout instead of
		// replacing children already there.
		this.tabCount = itemTitles.length;
		this.tabs = new ArrayList(tabCount);

		addShadow();

		// Tabs must be added before the indicator because addTabs sets tabWidth, which the
		// indicator's size and margin depend on.
		addTabs(itemTitles);

		addIndicator(selectedTabIndex);

		addIndicatorLine();
	}

	/**
	 * 添加滚动的指示线 ，标示选中项，指示滚动的位置
	 */
	private void addIndicator(int selectedTabIndex) {
		// 设置指示
		indicator = new View(getContext());
		indicator.setBackgroundResource(R.drawable.top_nav_indicator_color);

		// With tabWidth 360, the indicator is 324 wide and indented 18, which centers it in its
		// slot; selecting tab 2 gives a left margin of 18 + 720 = 738.
		int temp = (int) (tabWidth * 0.90f);

		indicatorMargin = (int) (tabWidth * 0.05f);

		indicatorParams = new LinearLayout.LayoutParams(temp, lineHeight);
		indicatorParams.leftMargin = indicatorMargin + tabWidth
				* selectedTabIndex;

		ViewPagerTab.this.addView(indicator, indicatorParams);
	}

	/**
	 * 添加tab
	 */
	private void addTabs(String[] itemTitles) {
		tabContainer = new LinearLayout(getContext());
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams tabContainerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewPagerTab.this.addView(tabContainer, tabContainerParams);

		// Each tab gets an equal share of the full screen width, not of this view's width. For
		// example, 1080 pixels over 3 tabs gives 360 each, and integer division drops any
		// remainder.
		tabWidth = getResources().getDisplayMetrics().widthPixels / tabCount;

		for (int i = 0; i < tabCount; i++) {
			addTab(itemTitles[i]);
		}
	}

	@Override
	public void onClick(View v) {
		// Only tab views register this listener, so the tag is always their Integer index.
		int position = (Integer) v.getTag();
		if (listener != null) {
			listener.onTabClick(position);
		}
	}

	/**
	 * 更新选中tab的文字颜色和指示线的位置
	 */
	public void onPageScrolled(int position, float positionOffset) {
		// An offset of exactly zero means the page has settled, so the tab at position turns
		// orange and every other tab returns to gray.
		if (positionOffset == 0) {
			// 这个条件就说明已经自动滚动到新位置了，选中色应该切换过来。
			int count = tabContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				TextView itemTextView = (TextView) tabContainer.getChildAt(i);
				if (itemTextView == null) {
					continue;
				}

				if (i == position) {
					itemTextView.setTextColor(Color.parseColor("#ff9600"));
				} else {
					itemTextView.setTextColor(Color.parseColor("#666666"));
				}
			}
		}
		// With a zero offset, this margin equals the selected-slot formula used in addIndicator.
		// requestLayout applies the changed params.
		indicatorParams.leftMargin = (int) (indicatorMargin + tabWidth
				* position + positionOffset / tabCount);
		indicator.requestLayout();
	}

}
