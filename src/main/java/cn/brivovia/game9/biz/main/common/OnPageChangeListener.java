package cn.brivovia.game9.biz.main.common;

/**
 * position is the index of the page now shown.
 */
public interface OnPageChangeListener {
    
	/**
	 * 当前图片切换回调
	 * @param slideView 发生切换的视图
	 * @param position 当前图片的索引
	 */
	void onPageChanged(SlideView slideView, int position);
}
