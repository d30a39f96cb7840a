/*
 * Single no-argument callback that MenuConfig carries in its favoriteListener field.
 */
package cn.brivovia.game9.biz.popupmenu;

public interface FavoriteListener {
	public void onFavorite();
}
