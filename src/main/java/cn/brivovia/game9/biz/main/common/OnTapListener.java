/*
 * Callback that SlideItemView invokes on a single tap, when the SlideView's imageClickListener is
 * set.
 */
package cn.brivovia.game9.biz.main.common;

public interface OnTapListener {
	/**
	 * 单击事件
	 */
    void onTap();
}
