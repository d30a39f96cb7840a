/*
 * Runnable that passes the shared PanelVisibilityUpdater's scroll offset to one ViewPanel's
 * onScrollOffset.
 */
package cn.brivovia.game9.biz.main.common;

class PanelScrollTask implements Runnable{
	
	final PanelVisibilityUpdater data;
	
	final ViewPanel panel;
	
	PanelScrollTask(PanelVisibilityUpdater data, ViewPanel panel) {
		super();
		this.data = data;
		this.panel = panel;
	}

	@Override
	public void run() {
		// scrollOffset is read when the task runs, not when it is created.
		panel.onScrollOffset(data.scrollOffset);
	}

}
