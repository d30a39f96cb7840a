/*
 * Shows a full-screen dimmed dialog holding a progress bar and one text line. show and dismiss are
 * overridden so any exception they throw is logged instead of propagating, and dismissIfShowing
 * goes through that guarded dismiss.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.module.log.Logger;

public class ProgressMessageBox extends Dialog {
	private ProgressBar progressBar;

	private TextView progressText;

	public ProgressMessageBox(Activity context) {
		super(context, android.R.style.Theme_NoTitleBar);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x99000000));

		this.setContentView(R.layout.progress_bar_message_box);

		progressBar = (ProgressBar) findViewById(R.id.downloadBar);
		progressText = (TextView) findViewById(R.id.tvProgress);

		// With a maximum of 100, setProgress takes a percentage; for example, 40 fills two fifths
		// of the bar.
		progressBar.setMax(100);
		progressBar.setProgress(0);
	}

	public void setProgress(int p) {
		progressBar.setProgress(p);
	}

	public void setMessage(String msg) {
		progressText.setText(msg);
	}

	public boolean dismissIfShowing() {
		if (isShowing()) {
			dismiss();
			return true;
		}

		return false;
	}
	 
	/**
	 * Catching here also covers showDialog-style callers that call show() directly.
	 */
	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
