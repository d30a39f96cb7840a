/*
 * Posted to the scroll handler when a visible panel in load state 4 moves to state 2, and calls
 * the panel's clearData.
 */
package cn.brivovia.game9.biz.main.common;

class PanelClearTask implements Runnable {
    final PanelVisibilityUpdater parent;

    final ViewPanel viewPanel;

    PanelClearTask(PanelVisibilityUpdater parent, ViewPanel viewPanel) {
        this.parent = parent;
        this.viewPanel = viewPanel;
    }

    public void run() {
        viewPanel.clearData();
    }

}
