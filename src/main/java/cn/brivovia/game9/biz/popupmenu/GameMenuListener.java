package cn.brivovia.game9.biz.popupmenu;

/**
 * Callbacks a popup menu uses to check visibility, refresh and dismiss.
 */
public interface GameMenuListener {
	public boolean isVisible();
	public void onRefresh();
	public void onDismiss();
}
