/*
 * An Operation that rebuilds the template manager's installed-game list and map, then returns an
 * empty Bundle; it makes no network request.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.service.Operation;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;

/**
 * 清理缓存的请求处理对象
 *
 */
public class ClearCacheOperation implements Operation {

	public ClearCacheOperation() {

	}

	@Override
	public Bundle execute(Context context, Request request) {
		// 清理模板缓存
		BrivoViaClientApplication.getInstance().getTemplateManager().initInstalledGameInfoListAndMap();

		return new Bundle();
	}

}
