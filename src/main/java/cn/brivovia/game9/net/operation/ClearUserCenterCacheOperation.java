/*
 * Clears the account manager's cached user-center info by setting it to null, without any network
 * call, and returns an empty Bundle.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.service.Operation;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;

/**
 * 
 * 清除缓存
 */
public class ClearUserCenterCacheOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		Bundle bundle = new Bundle();
		// The returned Bundle has no keys, so callers learn only that the clearing ran.
		BrivoViaClientApplication.getInstance().getAccountManager().setUserCenterInfo(null);
		return bundle;
	}

}
