package cn.brivovia.game9.biz.main.common;

/**
 * Receives the updated edges in the order left, top, right, bottom.
 */
public interface OnBoundsChangedListener {
	
	/**
	 * 范围更新
	 * @param l 左
	 * @param t 上
	 * @param r 右
	 * @param b 下
	 */
    void onBoundsChanged(int l, int t, int r, int b);
}
