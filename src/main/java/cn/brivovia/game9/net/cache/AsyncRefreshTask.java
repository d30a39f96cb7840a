/*
 * Runs a background refresh for a CachedRequest by calling the owner's execute(true) again, so a
 * qualifying response rewrites the stored entries; connection failures are only logged.
 */
package cn.brivovia.game9.net.cache;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.module.log.Logger;

class AsyncRefreshTask implements Runnable {
	final CachedRequest owner;

	AsyncRefreshTask(CachedRequest owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Logger.debug("%s Async Execute Task Request(%s)", "DataDroid#", owner.request.getRequestPath());
			owner.execute(true);
		} catch (ConnectionException e) {
			Logger.warn(e);
		}
	}
}
