/*
 * Supplies one shared request manager for the process, bound to BrivoViaRequestService, plus a
 * lazily built BufferPool. getInstance creates the manager on first call under a class lock;
 * getCache builds the pool once and returns that same static instance afterwards.
 */
package cn.brivovia.game9.net.request;

import android.content.Context;

import cn.brivovia.game9.lib.datadroid.requestmanager.RequestManager;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.net.service.BrivoViaRequestService;

/**
 * A process-wide request manager bound to BrivoViaRequestService.
 */
public final class BrivoViaRequestManager extends RequestManager {

	private static BrivoViaRequestManager instance = null;

	private static BufferPool cache;

	public static synchronized BrivoViaRequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new BrivoViaRequestManager(context);
		}
		return instance;
	}

	private BrivoViaRequestManager(Context context) {
		super(context, BrivoViaRequestService.class);
	}

    public BufferPool getCache() {
        // The first call sizes the pool at 102400, runs init, then sets the "request_" key prefix.
        if (cache == null) {
            cache = new BufferPool(102400);
            cache.init();
            cache.setKeyPrefix("request_");
        }
        return cache;
    }
}
