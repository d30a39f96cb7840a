// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.net.WeiboParameters (outside SDK, not available).
// The values of one Weibo API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {
	final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
