/*
 * Passes each click on the dialog's button to SingleButtonDialog.onButtonClicked, which decides
 * whether to close.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.View;

class SingleButtonClickListener implements View.OnClickListener {
	
	final SingleButtonDialog dialog;
	
	SingleButtonClickListener(SingleButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.onButtonClicked();
	}
}
