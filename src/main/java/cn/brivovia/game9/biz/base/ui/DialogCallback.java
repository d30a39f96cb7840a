/*
 * Callback contract with three no-argument hooks for a dialog being shown, hidden or cancelled.
 */
package cn.brivovia.game9.biz.base.ui;

public interface DialogCallback {
	public void onShow();
	public void onHide();
	public void onCancel();
}
