/*
 * Keeps JSON objects as strings in the app SharedPreferences, with helpers to read one, merge
 * string pairs into one and remove a key. Each write reads the current string (defaulting to
 * "{}"), parses it, changes it and saves it back with commit, which writes synchronously.
 */
package cn.brivovia.game9.biz.util;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPrefs {

	/**
	 *读取保存在Shared Preference中的JSON对象
	 * 此方法保证不会抛出异常,失败时返回一个默认值JSONObject.当value为空时,返回空JSON而不是null,防止空指针错误.
	 * @param prefKey
	 * @return JSONObject
	 */
	public static JSONObject loadJsonPref(String prefKey) {
		try {
			String json = BrivoViaClientApplication.getInstance().getPrefs().getString(prefKey, "{}");
			return new JSONObject(json);
		} catch (JSONException e) {
			Logger.logError(e);
			return new JSONObject();
		}
	}

	/**
	 * 保存K-V对到shared preference到JSONObject中 会先读取之前的JSONObject,然后将KV对属性添加进去,再写回去
	 * @param map 需要保存的Map对象
	 * @param prefKey 保存到的preference key
	 * @return 保存是否成功
	 */
	public static boolean savePrefMap(Map<String, String> map, String prefKey) {
		try {
			String jsonStr = BrivoViaClientApplication.getInstance().getPrefs().getString(prefKey, "{}");
			// Malformed stored JSON aborts the merge and returns false, leaving the stored value
			// as it was.
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> iterator = map.keySet().iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key);
				// Existing keys are overwritten, e.g. stored {"a":"1"} merged with a=2, b=3
				// becomes {"a":"2","b":"3"}; a null map value makes put remove that key, and a
				// null map throws NullPointerException, which is not caught.
				json.put(key, value);
			}

			// The boolean from commit is not checked, so true means the JSON was parsed and a
			// commit was attempted.
			BrivoViaClientApplication.getInstance().getPrefs().edit().putString(prefKey, json.toString()).commit();
			return true;
		} catch (JSONException e) {
			Logger.logError(e);
			return false;
		}
	}

	/**
	 * 从保存在preference中的JSONObject中删除一个key
	 * @param keyName 要删除的key
	 * @param prefKey preference key
	 * @return 删除是否成功
	 */
	public static boolean removeJsonKey(String keyName, String prefKey) {
		try {
			String jsonStr = BrivoViaClientApplication.getInstance().getPrefs().getString(prefKey, "{}");
			JSONObject json = new JSONObject(jsonStr);
			// Removing an absent key changes nothing, but the value is still written back and true
			// returned.
			json.remove(keyName);
			BrivoViaClientApplication.getInstance().getPrefs().edit().putString(prefKey, json.toString()).commit();
			return true;
		} catch (JSONException e) {
			Logger.logError(e);
			return false;
		}
	}
}
