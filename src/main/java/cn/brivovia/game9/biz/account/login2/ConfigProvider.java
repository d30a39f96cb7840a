/*
 * Single-method interface for anything that supplies a configuration as a JSONObject.
 */
package cn.brivovia.game9.biz.account.login2;

import org.json.JSONObject;

public abstract interface ConfigProvider {
    public abstract JSONObject getConfig();
}
