/*
 * Finishes the message box activity whenever the silent-install prompt is dismissed, by a button
 * or any other means, so the host screen does not stay open without its dialog.
 */
package cn.brivovia.game9.activity;

import android.content.DialogInterface;

import cn.brivovia.game9.app.BrivoViaClientApplication;

/**
 * Closes the message box activity with its silent-install prompt.
 */
class PromptDismissListener implements DialogInterface.OnDismissListener {
	final MessageBoxActivity activity;
	final BrivoViaClientApplication app;

	PromptDismissListener(MessageBoxActivity activity, BrivoViaClientApplication app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
