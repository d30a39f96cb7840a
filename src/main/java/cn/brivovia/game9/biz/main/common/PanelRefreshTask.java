/*
 * Runnable that passes data.scrollOffset to panel.onPanelOffsetChanged; the offset is read when
 * run, not when the task is built.
 */
package cn.brivovia.game9.biz.main.common;

class PanelRefreshTask implements Runnable{
	
	final PanelVisibilityUpdater data;
	
	final ViewPanel panel;
	
	PanelRefreshTask(PanelVisibilityUpdater data, ViewPanel panel) {
		super();
		this.data = data;
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.onPanelOffsetChanged(data.scrollOffset);
	}

}
