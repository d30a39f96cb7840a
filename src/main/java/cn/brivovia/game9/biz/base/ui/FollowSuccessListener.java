/*
 * Callback contract for the follow-success dialog's two buttons. Each method receives the
 * effective checkbox state.
 */
package cn.brivovia.game9.biz.base.ui;

public interface FollowSuccessListener {

	public void onPositiveClick(boolean checked);

	public void onNegativeClick(boolean checked);
}
