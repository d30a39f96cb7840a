/*
 * Runs on the Looper of the thread that built it. It turns each delayed SUGGESTION_TASK message
 * sent by SearchPage.scheduleSuggestions into a suggestion task for the message's text.
 */
package cn.brivovia.game9.biz.search;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {

	/* suggest keyword */
	static final int SUGGESTION_TASK = 700;
	
	final SearchPage searchPage;

	SearchHandler(SearchPage searchPage) {
		this.searchPage = searchPage;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUGGESTION_TASK:
			searchPage.startSuggestionTask(msg.obj.toString());
			break;
		}
		super.handleMessage(msg);
	}

}
