/*
 * Forwards a back-button click on the detail page to the page's listener, which must already be
 * set.
 */
package cn.brivovia.game9.biz.assistant;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final AssistantDetailPage page;

	BackButtonListener(AssistantDetailPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.listener.onBackClick();
	}
}
