/*
 * Plain holder handed to PopupManager and MoreMenuPopup: one StatInfo plus five listeners, all
 * public; any field not set stays null.
 */
package cn.brivovia.game9.biz.popupmenu;

import cn.brivovia.game9.biz.stat.StatInfo;

public class MenuConfig {
	public StatInfo statInfo;

	public GameMenuListener listener;
	public FollowMenuListener followListener;
	public ShareListener shareListener;
	public FavoriteListener favoriteListener;
	public DownloadListener downloadListener;
}
