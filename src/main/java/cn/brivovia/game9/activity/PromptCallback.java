/*
 * Handles the two buttons of the framework prompt that the message box activity shows. The second
 * button sends a client request and passes the activity as its listener, so the reply goes back to
 * that activity.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.net.request.RequestFactory;

import java.net.URLEncoder;

/**
 * Buttons of the "Google framework" prompt: the first opens the framework's detail page, the
 * second asks the server for the framework game (request 2301) so it can be downloaded.
 */
class PromptCallback implements MessageBoxListener {
	/** Game id of the Google services framework, as in MainActivity's detail link. */
	static final String GSF_GAME_ID = "504484";

	final MessageBoxActivity activity;

	PromptCallback(MessageBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFirstButtonClick(boolean clickCheckBox) {
		activity.openMainActivity();
	}

	@Override
	public void onSecondButtonClick(boolean clickCheckBox) {
		// The "|" is URL-encoded to %7C, so the parameter reads gid%7C504484.
		String params = "gid" + URLEncoder.encode("|") + GSF_GAME_ID;
		BrivoViaClientApplication.getInstance().getRequestSender().execute(
				RequestFactory.createTClientRequest("1", params), activity);
	}
}
