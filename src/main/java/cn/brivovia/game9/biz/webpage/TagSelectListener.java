/*
 * Click listener that is told, through setTag, which category a click applies.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;

public interface TagSelectListener extends View.OnClickListener {
	void setTag(String tag);
}
