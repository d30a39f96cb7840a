/*
 * Finishes the message box activity whenever the framework prompt is dismissed, whatever caused
 * the dismissal.
 */
package cn.brivovia.game9.activity;

import android.content.DialogInterface;

/**
 * Closes the message box activity with its "Google framework" prompt.
 */
class PromptDismissCallback implements DialogInterface.OnDismissListener {
	final MessageBoxActivity activity;

	PromptDismissCallback(MessageBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
