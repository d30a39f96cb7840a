/*
 * Click listener that is told, through setTag, which rank a click applies.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;

public interface RankSelectListener extends View.OnClickListener {
	void setTag(String tag);
}
