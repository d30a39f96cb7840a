/*
 * Caches the child views of one discovery row, so CategoryAdapter.getView can rebind a recycled
 * row without looking its views up again.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
	final CategoryAdapter adapter;
	View catalogView;
	ImageView iconView;
	TextView nameText;
	TextView flagNumText;
	ImageView flagPointView;
	TextView guideText;
	ImageView guidePicView;
	ImageView gotoIconView;
	
	public ItemViewHolder(final CategoryAdapter adapter) {
		this.adapter = adapter;
	}
}
