/*
 * Holds the class name, method name and optional args object parsed from a JS bridge message.
 */
package cn.brivovia.game9.api.bridge;

import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeCall {
    private JSONObject args;
    private String clazz;
    private String method;

    /**
     * clz and method are read with toString, so any JSON type is accepted. If either is missing,
     * the JSONException is logged and the fields not yet read stay null; args also stays null when
     * it is absent.
     */
    public JsBridgeCall(JSONObject data2) {
        try {
            this.clazz = data2.get("clz").toString();
            this.method = data2.get("method").toString();
            if (data2.has("args")) {
                this.args = data2.getJSONObject("args");
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public String getClazz() {
        return this.clazz;
    }

    public String getMethod() {
        return this.method;
    }

    public JSONObject getArgs() {
        return this.args;
    }
}
