/*
 * Runnable posted after RemoveInterestedTask finishes: it redraws the fragment's list, then shows
 * the empty notice only when no rows are left and hides it otherwise.
 */
package cn.brivovia.game9.biz.interested;

import android.view.View;

class RefreshEmptyViewTask implements Runnable {
    final RemoveInterestedTask task;

    RefreshEmptyViewTask(RemoveInterestedTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        this.task.panel.adapter.notifyDataSetChanged();
        if (this.task.panel.adapter.isEmpty()) {
            this.task.panel.emptyNotice.setVisibility(View.VISIBLE);
        } else {
            this.task.panel.emptyNotice.setVisibility(View.GONE);
        }

    }
}
