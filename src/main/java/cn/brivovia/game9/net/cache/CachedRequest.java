/*
 * Wraps a NetworkConnection with a two-entry response cache. connect() serves a stored body and
 * header map when both entries exist, and otherwise fetches through execute(). execute() retries
 * failed connections, stores qualifying responses via saveCache(), and dispatches any notify
 * command in the body. Entries are keyed by request.hashCode(), so requests with equal hash codes
 * share one slot. AsyncRefreshTask calls execute(true) on the same instance to refresh a stale
 * entry in the background.
 */
package cn.brivovia.game9.net.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.network.NetworkConnection;
import cn.brivovia.game9.lib.datadroid.network.ConnectionResult;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.JsonMapUtil;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.module.cache.CacheEntry;
import cn.brivovia.game9.module.command.CommandDispatcher;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支持缓存的Request
 *
 */
public class CachedRequest extends NetworkConnection {

	Request request = null;
	private static BufferPool cacheStore = null;

	/**
	 * Remaining retries for this instance. execute() decrements it and nothing resets it, so a
	 * background refresh on the same instance gets only what earlier fetches left.
	 */
	protected int retryCount = 0;

	public CachedRequest(Context context, String url, Request request) {
		super(context, url);
		this.request = request;
		retryCount = this.request.getRetryTime();
		// The field is static, so every construction reassigns the one store that all instances
		// use.
		cacheStore = BrivoViaClientApplication.getInstance().getRequestSender()
				.getCache();
	}

	@Override
	public ConnectionResult connect() throws ConnectionException {
		ConnectionResult result = null;
		int requestKey = request.hashCode();
		Logger.debug("%s Execute Request", "DataDroid#");
		if (!request.isMemoryCacheEnabled()) {// 如果未打开缓存
			Logger.debug("%s The Request(%s) Unenabled Cache", "DataDroid#",
					request.getRequestPath());
			// Fetches without storing anything, but a notify command in the body is still
			// dispatched.
			result = execute(false);// 不去缓存
		} else {
			String bodyKey = cacheStore.makeKey("body_" + requestKey);
			String headerKey = cacheStore.makeKey("header_" + requestKey);
			CacheEntry bodyEntry = cacheStore.get(bodyKey);
			CacheEntry headerEntry = cacheStore.get(headerKey);
			if (bodyEntry != null && headerEntry != null
					&& !TextUtils.isEmpty(bodyEntry.value)
					&& !TextUtils.isEmpty(headerEntry.value)) {
				Logger.debug("%s Hit Cache Request(%s) Key: %s",
						"DataDroid#", request.getRequestPath(), bodyKey);
				// 如果Entry的配置表明其需要进行请求更新
				if (bodyEntry.refreshMode == 1
						&& bodyEntry.expireTime < (System.currentTimeMillis() / 1000)) {
					// Stale entry in refresh mode 1: the background task refetches, while this
					// call still returns the stale body below. expireTime is in epoch seconds.
					// With 5,000,999 ms now is 5,000, so expireTime 4,999 triggers a refresh and
					// 5,000 does not.
					refreshAsync();
				}
				try {
					HashMap header = (HashMap) JsonMapUtil.toMap(
							new JSONObject(headerEntry.value));
					result = new ConnectionResult(header, bodyEntry.value);
					return result;
				} catch (Exception e) {
					// A header entry that is not valid JSON counts as a miss and is refetched
					// below.
					Logger.warn(e);
				}
			}

			result = execute(true);
		}

		return result;
	}

	private void refreshAsync() {
		ThreadPools.runOnPool(new AsyncRefreshTask(this));
	}

	/**
	 * 缓存请求的Response
	 *
	 */
	private void saveCache(ConnectionResult result) {
		int requestKey = request.hashCode();
		int maxAge = request.getCacheTime(); // 获取缓存时间

		String bodyKey = cacheStore.makeKey("body_" + requestKey);
		String headerKey = cacheStore.makeKey("header_" + requestKey);
		Logger.debug("%s Set Cache Request(%s)", "DataDroid#", request.getRequestPath());
		cacheStore.put(bodyKey, result.body, maxAge, request.isDataCacheEnabled());

		// JSONObject rejects a null key, so the header stored under null is renamed first. Cache
		// hits in connect() therefore see it under "status", not under null.
		JSONObject json = new JSONObject(withStatusKey(result.headers));
		cacheStore.put(headerKey, json.toString(), maxAge, request
				.isDataCacheEnabled());
	}

	@SuppressWarnings("rawtypes")
	private Map withStatusKey(Map result) {
		// Works on a copy, so result.headers is left as is. Example: {null: "x", "a": "b"} becomes
		// {"status": "x", "a": "b"}. With no null key, "status" is set to null.
		Map hd = new HashMap(result);
		hd.put("status", hd.get(null));
		hd.remove(null);
		return hd;
	}

	/**
	 * 正常执行HTTP请求
	 *
	 * @throws ConnectionException
	 */
	final ConnectionResult execute(boolean memCache) throws ConnectionException {

		// 请求失败时按剩余重试次数重试
		ConnectionResult result = null;
		try {
			result = super.connect();
		} catch (ConnectionException e) {
			// Retries recurse. With retryCount 2, up to three attempts are made and the third
			// failure is rethrown.
			if (retryCount <= 0) {
				throw e;
			}
			retryCount--;
			return execute(memCache);
		}

		if (result == null) {
			throw new ConnectionException();
		}

		NetResponse response = new NetResponse(result.body);
		// Stores only non-empty bodies. A body with no id is stored; a body with an id is stored
		// only if its code is 2000000.
		if (memCache && !result.body.equals("")) {
			if (response.getId() == null) {
				saveCache(result);
			} else {
				if (response.getCode() == 2000000) {
					saveCache(result);
				} else {
					Logger.debug("%s Do not Cache, The Request(%s) Result is failed",
									"DataDroid#", request.getRequestPath());
				}
			}
		} 

		// Runs only after a network fetch. Cache hits in connect() return early and never dispatch a
		// command.
		JSONObject command = response.getNotify();
		if (command != null) {
			Logger.debug("Request %s Have CMD: %s ",
					request.getRequestType(), response.getNotify());
			CommandDispatcher.getInstance().dispatch(command);
		}
		return result;
	}
}
