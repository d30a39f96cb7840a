/*
 * Single no-argument callback that MenuConfig carries in its shareListener field.
 */
package cn.brivovia.game9.biz.popupmenu;

public interface ShareListener {
	public void onShare();
}
