/*
 * Posted to the scroll handler when a visible panel moves to load state 1, and passes the
 * updater's scroll offset to onLoadStateChanged.
 */
package cn.brivovia.game9.biz.main.common;

class PanelLoadTask implements Runnable {
    final PanelVisibilityUpdater parent;

    final ViewPanel viewPanel;

    PanelLoadTask(PanelVisibilityUpdater parent, ViewPanel viewPanel) {
        this.parent = parent;
        this.viewPanel = viewPanel;
    }

    public void run() {
        viewPanel.onLoadStateChanged(this.parent.scrollOffset);
    }

}
