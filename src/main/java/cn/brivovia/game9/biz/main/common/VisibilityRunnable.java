/*
 * Posted by ViewPanel.updateDataLoadState; when immediate is set it hides the panel for state 5
 * and shows it for any other state, and otherwise it does nothing.
 */
package cn.brivovia.game9.biz.main.common;

import android.view.View;

class VisibilityRunnable implements Runnable {

    final ViewPanel viewPanel;

    final boolean immediate;

    final int state;

    VisibilityRunnable(ViewPanel panel, boolean immediate, int state) {
        this.viewPanel = panel;
        this.immediate = immediate;
        this.state = state;
    }

    public void run() {
        if (immediate) {
            int onloaded = state == 5 ? View.GONE : View.VISIBLE;
            viewPanel.setVisibility(onloaded);
        }
    }

}
