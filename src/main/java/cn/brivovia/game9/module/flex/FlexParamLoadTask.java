/*
 * Runnable that replays the parameter array saved in preferences through the loader's saveParams.
 * Stored entries that differ from what FlexConfig currently reports are then loaded and announced.
 */
package cn.brivovia.game9.module.flex;

import android.content.SharedPreferences;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

class FlexParamLoadTask implements Runnable {
    final FlexParamLoader loader;

    FlexParamLoadTask(FlexParamLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        String clientParamData = prefs.getString("pref_flex_client_param", null);
        // If nothing is stored yet there is nothing to replay; unparsable text is logged and
        // skipped.
        if (clientParamData != null) {
            try {
                JSONArray localData = new JSONArray(clientParamData);
                loader.saveParams(localData);
            } catch (JSONException e) {
                Logger.error("Flex#failed to setClientParam# exception:" + e);
            }
        }
    }
}
