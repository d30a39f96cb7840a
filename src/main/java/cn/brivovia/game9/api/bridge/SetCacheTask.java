/*
 * Stores a key/value pair from the JS bridge in the BufferPool returned by getStatDispatcher.
 */
package cn.brivovia.game9.api.bridge;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

final class SetCacheTask implements Runnable {
    final JSONObject request;

    SetCacheTask(JSONObject request2) {
        request = request2;
    }

    @Override // java.lang.Runnable
    public void run() {
        BufferPool bufferPool = BrivoViaClientApplication.getInstance().getStatDispatcher();
        try {
            String key = null;
            String value = null;
            long maxAge = 0;
            if (request.has("key")) {
                key = request.getString("key");
            }
            if (request.has("value")) {
                value = request.getString("value");
            }
            if (request.has("maxAge")) {
                maxAge = request.getLong("maxAge");
            }
            // Both key and value are required; otherwise nothing is stored and nothing is logged.
            if (!(key == null || value == null)) {
                // maxAge is divided by 1000 and truncated, so 1500 becomes 1, and a missing maxAge
                // gives 0. Any parse error is only logged as a warning.
                bufferPool.put(key, value, (int) (maxAge / 1000), true);
            }
        } catch (Exception e) {
            Logger.warn("%s setCache failed: %s", "JSBridge#", e);
        }
    }
}
