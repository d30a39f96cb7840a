/*
 * A callback with two no-argument methods: one for a positive choice and one for a negative
 * choice.
 */
package cn.brivovia.game9.biz.base.ui;

public interface DialogActionListener {
	public void onPositive();
	public void onNegative();
}
