/*
 * SingleButtonDialog asks this on a button click; returning false keeps the dialog open.
 */
package cn.brivovia.game9.biz.base.ui;

public interface DismissInterceptor {
	public boolean canDismiss(SingleButtonDialog dialog);
}
