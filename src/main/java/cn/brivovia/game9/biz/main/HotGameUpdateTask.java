/*
 * Holds one event type and its payload and, when run, calls DownloadEventDispatcher.dispatch with
 * them plus the panel's game map, adapter, grid and context.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.game9.module.message.EventType;

/**
 * Passes one download, package or follow event to DownloadEventDispatcher with the hot game grid.
 */
class HotGameUpdateTask implements Runnable {
	final HotGamePanel panel;
	final EventType type;
	final Object data;

	HotGameUpdateTask(HotGamePanel panel, EventType type, Object data) {
		this.panel = panel;
		this.type = type;
		this.data = data;
	}

	@Override
	public void run() {
		DownloadEventDispatcher.dispatch(type, data, panel.gameMap, panel.gameAdapter, panel.gameGrid, panel.context);
	}
}
