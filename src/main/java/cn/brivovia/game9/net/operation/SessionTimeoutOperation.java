/*
 * Makes no network call: passes the request's sid and timeout to the application's account manager
 * to start the sid refresh timer, then always reports update_result as true.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;

public class SessionTimeoutOperation implements cn.brivovia.game9.lib.datadroid.service.Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		Bundle bundle = new Bundle();
		String sid = request.getString("sid");
		int timeout = request.getInt("timeout");		
		BrivoViaClientApplication.getInstance().getAccountManager().startSidRefreshTimer(sid, timeout);
		bundle.putBoolean("update_result", true);
		return bundle;
	}

}
