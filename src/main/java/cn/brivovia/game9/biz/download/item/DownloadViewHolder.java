/*
 * Holds public view references and a list position for one download item. bindState writes only
 * statusText, hintText, networkIcon, progressBar, infoLayout, tipText and the two buttons, and
 * expects those to be set before it runs; neither DownloadStateBinder nor DownloadRefreshTask uses
 * the other fields.
 */
package cn.brivovia.game9.biz.download.item;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;

public class DownloadViewHolder {
	public View moreView;
	public TextView timeView;
	public TextView sizeView;
	public TextView titleView;
	public TextView statusText;
	public TextView hintText;
	public RecyclingImageView iconView;
	public RecyclingImageView networkIcon;
	public ProgressBar progressBar;
	public ListViewItemButton primaryButton;
	public ListViewItemButton secondaryButton;
	public TextView subtitleView;
	public RelativeLayout actionLayout;
	public LinearLayout infoLayout;
	public View contentView;
	public View shadowView;
	public View bottomBar;
	public View checkView;
	public View topDivider;
	public int position;
	public TextView tipText;
	public View arrowView;
	public View coverView;
	public View progressContainer;
	public TextView errorText;
	public TextView speedText;
}
