/*
 * Eight menu entry kinds; ordinals follow declaration order.
 */
package cn.brivovia.game9.biz.popupmenu;

public enum MenuItemType {
	SHARE,
	FOLLOW,
	FAVORITE,
	REFRESH,
	OPEN_BY_BROWSER,
	DOWNLOAD_MANAGER,
	GAME_UPGRATE,
	SETTING,

}
