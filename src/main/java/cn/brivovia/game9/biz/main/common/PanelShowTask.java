/*
 * Runnable that gives panel.onPanelSizeChanged the updater's scrollOffset, read at run time rather
 * than at construction.
 */
package cn.brivovia.game9.biz.main.common;

class PanelShowTask implements Runnable{
	
	final PanelVisibilityUpdater data;
	
	final ViewPanel panel;
	
	PanelShowTask(PanelVisibilityUpdater data, ViewPanel panel) {
		super();
		this.data = data;
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.onPanelSizeChanged(data.scrollOffset);
	}

}
