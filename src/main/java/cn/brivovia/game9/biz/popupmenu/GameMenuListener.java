package cn.brivovia.game9.biz.popupmenu;

/**
 * Callbacks a popup menu uses to check the favorite state, refresh and dismiss.
 */
public interface GameMenuListener {
	public boolean isFavorited();
	public void onRefresh();
	public void onDismiss();
}
