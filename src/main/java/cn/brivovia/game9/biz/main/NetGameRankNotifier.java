/*
 * Runnable holding one download event and its data, which it passes to DownloadEventDispatcher
 * together with the rank panel's game map, adapter, list view and context.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.game9.module.message.EventType;

class NetGameRankNotifier implements Runnable {

	final NetGameRankPanel panel;
	final EventType type;
	final Object data;

	NetGameRankNotifier(NetGameRankPanel panel, EventType type, Object data) {
		this.panel = panel;
		this.type = type;
		this.data = data;
	}

	@Override
	public void run() {
		DownloadEventDispatcher.dispatch(type, data, panel.gameMap, panel.rankAdapter, panel.listView, panel.context);
	}

}
