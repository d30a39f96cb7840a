/*
 * Three callbacks held in MenuConfig.followListener: one boolean query plus two no-argument
 * actions.
 */
package cn.brivovia.game9.biz.popupmenu;

public interface FollowMenuListener {
	public boolean isFollowing();
	public void onFollow();
	public void onUnfollow();
}
