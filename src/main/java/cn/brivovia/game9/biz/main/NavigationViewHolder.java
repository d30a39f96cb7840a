/*
 * Holds each row's views, found once, and its current entry name.
 */
package cn.brivovia.game9.biz.main;

import android.widget.ImageView;
import android.widget.TextView;

class NavigationViewHolder {
	ImageView icon;
	TextView countView;
	String itemName;
}
