/*
 * Plain holder for the views of one list row; it has no behaviour of its own.
 */
package cn.brivovia.game9.biz.interested;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.game9.biz.base.ui.RecyclingImageView;

class InterestedGameViewHolder {

	RecyclingImageView icon;
	TextView titleView;
	TextView subtitleView;
	Button button;
	CheckBox checkBox;

}
