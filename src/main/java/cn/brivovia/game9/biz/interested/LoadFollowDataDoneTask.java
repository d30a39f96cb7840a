/*
 * UI step after LoadFollowDataTask: hides the spinner, shows the empty notice and hides the edit
 * button when the adapter has no rows, then refreshes the list.
 */
package cn.brivovia.game9.biz.interested;

import android.view.View;

class LoadFollowDataDoneTask implements Runnable {

	final LoadFollowDataTask task;

	LoadFollowDataDoneTask(LoadFollowDataTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.fragment.hideProgress();
		
		if (task.fragment.adapter.isEmpty()) {
			task.fragment.emptyNotice.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the button's space in the header.
			task.fragment.editButton.setVisibility(View.INVISIBLE);
		} else {
			task.fragment.emptyNotice.setVisibility(View.GONE);
			task.fragment.editButton.setVisibility(View.VISIBLE);
		}
		
		task.fragment.adapter.notifyDataSetChanged();
	}
}
