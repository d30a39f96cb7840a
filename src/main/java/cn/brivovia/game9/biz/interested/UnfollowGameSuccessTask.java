/*
 * Finishes a single unfollow: hides the spinner, refreshes the rows, shows the empty notice and
 * hides the edit button when no rows remain, shows a toast, redraws the edit controls, and adds
 * back the delete listener that unfollowGame removed.
 */
package cn.brivovia.game9.biz.interested;

import android.view.View;

import cn.brivovia.game9.module.message.EventType;

class UnfollowGameSuccessTask implements Runnable{

	final UnfollowGameStatusListener statusListener;
	
	UnfollowGameSuccessTask(UnfollowGameStatusListener statusListener){
		this.statusListener = statusListener;
	}

	@Override
	public void run() {
		statusListener.task.fragment.hideProgress();

		statusListener.task.fragment.adapter.notifyDataSetChanged();
		if (statusListener.task.fragment.adapter.isEmpty()) {
			statusListener.task.fragment.emptyNotice.setVisibility(View.VISIBLE);
			statusListener.task.fragment.editButton.setVisibility(View.INVISIBLE);
		} else {
			statusListener.task.fragment.emptyNotice.setVisibility(View.GONE);
			statusListener.task.fragment.editButton.setVisibility(View.VISIBLE);
		}

		statusListener.task.fragment.app.showAnimationsToast("取消关注成功", null, 0, 0);
		// Edit mode stays as it was; this only recounts the checks on the shorter list.
		statusListener.task.fragment.updateEditUi();
		statusListener.task.fragment.eventCenter.addListener(EventType.INTERESTED_GAME_DATA_DELETE, statusListener.task.fragment);
		
	}
	
	
}
