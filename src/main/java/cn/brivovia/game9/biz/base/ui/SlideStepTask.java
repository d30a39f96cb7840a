/*
 * AsyncTask that takes a signed step and hands it straight back through publishProgress, so the
 * panel change runs on the UI thread in onProgressUpdate. A negative step calls showPanel, and a
 * zero or positive one calls hidePanel. Both receive the panel's current LayoutParams and its
 * needAnimation flag.
 */
package cn.brivovia.game9.biz.base.ui;

import android.os.AsyncTask;
import android.widget.LinearLayout;

class SlideStepTask extends AsyncTask<Integer, Integer, Void> {

	final SlidePanelLayout panel;

	SlideStepTask(SlidePanelLayout pPanel) {
		this.panel = pPanel;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		animateSteps(params);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		applyStep(values);
	}

	protected Void animateSteps(Integer... values) {
		this.publishProgress(values);
		return null;
	}

	protected void applyStep(Integer... values) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) panel.getLayoutParams();

		// Only values[0] is read, and its sign picks the branch: -120 goes to showPanel, while 0
		// or 120 goes to hidePanel.
		int peroid = values[0];
		if (values[0] < 0) {
			panel.showPanel(layoutParams, peroid, panel.needAnimation);
		} else {
			panel.hidePanel(layoutParams, peroid, panel.needAnimation);
		}

	}

}
