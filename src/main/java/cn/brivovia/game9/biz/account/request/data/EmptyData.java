/*
 * Supplies a request with no parameters. getConfig returns null rather than an empty object, so
 * callers must accept a null config.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;

import org.json.JSONObject;

public class EmptyData implements ConfigProvider {
	
	@Override
	public JSONObject getConfig() {
		return null;
	}
}
