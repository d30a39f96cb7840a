/*
 * Routes clicks to the matching MessageBoxDialog handler, reading the dialog's button fields at
 * click time rather than when the listener is built.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.View;

/**
 * 提示框按钮的点击监听
 */
final class MessageBoxDialogClickListener implements View.OnClickListener {
	
	final MessageBoxDialog dialog;
	
	MessageBoxDialogClickListener(MessageBoxDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Compares by reference against the dialog's own views; any other view is ignored.
		if (dialog.button1 == v) {
			dialog.handleButton1Click();
		} else if (dialog.button2 == v) {
			dialog.handleButton2Click();
		} else if (dialog.closeButton == v) {
			dialog.handleCloseClick();
		}
	}
}
