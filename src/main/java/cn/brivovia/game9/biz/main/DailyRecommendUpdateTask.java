/*
 * Runnable that captures an event type and its payload. When run, it passes them to
 * DownloadEventDispatcher.dispatch along with the panel's gameMap, adapter, listView and context,
 * which are read at run time rather than at construction.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.game9.module.message.EventType;

/**
 * Passes one download or package event to DownloadEventDispatcher with the daily panel's row.
 */
class DailyRecommendUpdateTask implements Runnable {
	final DailyRecommendPanel panel;
	final EventType type;
	final Object data;

	DailyRecommendUpdateTask(DailyRecommendPanel panel, EventType type, Object data) {
		this.panel = panel;
		this.type = type;
		this.data = data;
	}

	@Override
	public void run() {
		DownloadEventDispatcher.dispatch(type, data, panel.gameMap, panel.adapter, panel.listView, panel.context);
	}
}
