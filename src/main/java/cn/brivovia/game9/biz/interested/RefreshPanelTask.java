/*
 * Runnable that ends a load in the fragment: it hides the progress indicator, shows or hides the
 * empty notice by whether the adapter has rows, then redraws the list.
 */
package cn.brivovia.game9.biz.interested;

import android.view.View;

class RefreshPanelTask implements Runnable {
    final InterestedGameFragment panel;

    RefreshPanelTask(InterestedGameFragment panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.hideProgress();
        if (this.panel.adapter.isEmpty()) {
            this.panel.emptyNotice.setVisibility(View.VISIBLE);
        } else {
            this.panel.emptyNotice.setVisibility(View.GONE);
        }

        this.panel.adapter.notifyDataSetChanged();
    }
}
