/*
 * Finishes a batch unfollow: hides the spinner, clears the checks, refreshes the rows and edit
 * controls, shows or hides the empty notice and the edit button depending on whether rows remain,
 * leaves edit mode, shows a toast, and adds back the delete listener that unfollowAll removed.
 */
package cn.brivovia.game9.biz.interested;

import android.view.View;

import cn.brivovia.game9.module.message.EventType;

class UnfollowAllSuccessTask implements Runnable {

	final UnfollowAllStatusListener statusListener;

	UnfollowAllSuccessTask(UnfollowAllStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	@Override
	public void run() {
		statusListener.task.fragment.hideProgress();

		// Checks are cleared before the refresh because the removed games have shifted the row
		// positions those checks referred to.
		statusListener.task.fragment.selectionManager.setAllChecked(false);
		statusListener.task.fragment.adapter.notifyDataSetChanged();
		statusListener.task.fragment.updateEditUi();

		if (statusListener.task.fragment.adapter.isEmpty()) {
			statusListener.task.fragment.emptyNotice.setVisibility(View.VISIBLE);
			statusListener.task.fragment.editButton.setVisibility(View.INVISIBLE);	
		} else {
			statusListener.task.fragment.emptyNotice.setVisibility(View.GONE);
			statusListener.task.fragment.editButton.setVisibility(View.VISIBLE);
		}

		statusListener.task.fragment.exitEditMode();
		statusListener.task.fragment.app.showAnimationsToast("取消关注成功", null, 0, 0);
		statusListener.task.fragment.eventCenter.addListener(EventType.INTERESTED_GAME_DATA_DELETE, statusListener.task.fragment);

	}

}
