/*
 * Caches the four child views of one about row so getView looks them up once per inflated row.
 */
package cn.brivovia.game9.biz.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class AboutViewHolder {
	final AboutListAdapter adapter;
	public AboutViewHolder(AboutListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	View category;
	TextView label;
	TextView content;
	ImageView button;
}
