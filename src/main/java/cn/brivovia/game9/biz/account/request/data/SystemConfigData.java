/*
 * Sends a single debug flag as an integer for a system-config request: 1 when debug is set,
 * otherwise 0.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;

import org.json.JSONObject;

public class SystemConfigData implements ConfigProvider {

	private boolean debug = false;
	
	/**
	 * 设置是否为debug环境
	 * @param debug
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public SystemConfigData(boolean debug){
		this.debug = debug;
	}
	
	/**
	 * Defaults to the non-debug case.
	 */
	public SystemConfigData(){
		this(false);
	}

	/**
	 * 获取请求参数的json对象
	 */
	@Override
	public JSONObject getConfig() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Encoded as 1 or 0 rather than as a JSON boolean.
			if(debug){
				jsonObject.put("debug", 1);
			}else{
				jsonObject.put("debug", 0);
			}
		} catch (Exception e) {
			AccountLogger.error("SystemConfigData", "toString", "", e);
		}
		return jsonObject;
	}
}
