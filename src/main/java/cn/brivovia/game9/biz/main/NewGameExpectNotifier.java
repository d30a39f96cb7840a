/*
 * Runnable holding one download event and its data, which it passes to DownloadEventDispatcher
 * together with the expectation panel's game map, adapter, list view and context.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.game9.module.message.EventType;

class NewGameExpectNotifier implements Runnable {

	final NewGameExpectPanel panel;
	final EventType type;
	final Object data;

	NewGameExpectNotifier(NewGameExpectPanel panel, EventType type, Object data) {
		this.panel = panel;
		this.type = type;
		this.data = data;
	}

	@Override
	public void run() {
		DownloadEventDispatcher.dispatch(type, data, panel.gameMap, panel.adapter, panel.listView, panel.context);
	}

}
