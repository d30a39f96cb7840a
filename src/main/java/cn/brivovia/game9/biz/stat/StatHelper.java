/*
 * Static helpers that turn stat parameters into backtick-separated strings and queue them with
 * StatManager.addStat. The JSON-based send methods wrap their arguments in StatEventTask,
 * StatPositionTask or StatObjectTask on BackgroundExecutor. Those tasks build default JSON with
 * buildStatJson* and call dispatchStat or dispatchStatFromObject, which route each entry through
 * dispatchSingleStat to logActionStat and logRegionStat. In both, a non-empty default wins and the
 * entry's own value fills only the blanks. sendStatFields, sendStatFromTask and sendStatFromModel
 * instead call addStat directly on the caller's thread.
 */
package cn.brivovia.game9.biz.stat;

import android.net.Uri;
import android.text.TextUtils;

import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.lib.thread.BackgroundExecutor;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatHelper {

    /**
     * Only action, a1, a2 and a3 are forwarded, and the stat is sent asynchronously.
     */
    public static void sendStatInfo(StatInfo statInfo) {
        sendStatDefault(statInfo.action, statInfo.a1, statInfo.a2, statInfo.a3);
    }

    /**
     * Null parts become empty strings, so the result always has five fields joined by four
     * backticks; ("click", null, "2", null, null) gives "click``2``".
     */
    public static void sendStatFields(String action, String a1, String a2, String a3, String a4) {
        if (action == null)
            action = "";
        if (a1 == null)
            a1 = "";
        if (a2 == null)
            a2 = "";
        if (a3 == null)
            a3 = "";
        if (a4 == null)
            a4 = "";

        StringBuilder sb = new StringBuilder();
        sb.append(action);
        sb.append("`").append(a1);
        sb.append("`").append(a2);
        sb.append("`").append(a3);
        sb.append("`").append(a4);

        StatManager.getInstance().addStat(sb.toString());
    }

    public static void sendStatDefault(String action, String a1, String a2, String a3) {
        sendJsonStatWithExtras(null, action, a1, a2, a3, null, null);
    }

    public static void sendJsonStat(JSONObject toMergeJson, String action, String a1, String a2, String a3) {
        sendJsonStatWithExtras(toMergeJson, action, a1, a2, a3, null, null);
    }

    /**
     * StatPositionTask treats action as region, a1 to a3 as p1 to p3 and adPosition as position,
     * so this produces a region stat rather than an action stat.
     */
    public static void sendJsonStatWithAd(JSONObject toMergeJson, String action, String a1, String a2, String a3, String adPosition) {
        StatPositionTask task = new StatPositionTask(action, a1, a2, a3, adPosition, toMergeJson);
        BackgroundExecutor.execute(task);
    }

    /**
     * The caller returns at once; building and dispatching happen on BackgroundExecutor.
     */
    public static void sendJsonStatWithExtras(JSONObject toMergeJson, String action, String a1, String a2, String a3, String ad, String poi) {
        StatEventTask task = new StatEventTask(action, a1, a2, a3, ad, poi, toMergeJson);
        BackgroundExecutor.execute(task);
    }

    /**
     * action1 becomes the default action for plain entries and action2 the default for entries
     * that carry an ad_position.
     */
    public static void sendObjectStat(Object statInfo, String action1, String action2) {
        StatObjectTask task = new StatObjectTask(action1, action2, statInfo);
        BackgroundExecutor.execute(task);
    }

    /**
     * A JSONObject or null statInfo gives one dispatch, a JSONArray one dispatch per element, and
     * any other type is ignored.
     */
    static void dispatchStat(Object statInfo, JSONObject defAction, JSONObject defAd, JSONObject defRegion) {
        JSONArray jsonArray = null;
        int length = 0;
        if (statInfo != null && !(statInfo instanceof JSONObject)) {
            if (statInfo instanceof JSONArray) {
                jsonArray = (JSONArray) statInfo;
                length = jsonArray != null ? jsonArray.length() : 0;
                for (int j = 0; j < length; j++) {
                    dispatchSingleStat(IoUtils.getJSONObject(jsonArray, j), defAction, defAd, defRegion);
                }
            }
        } else {
            dispatchSingleStat((JSONObject) statInfo, defAction, defAd, defRegion);
        }
    }

    /**
     * Returns null when there are no arguments; otherwise it returns an array of the non-null
     * arguments, which may be empty if all are null.
     */
    public static Object toJsonArray(Object... progresses) {
        JSONArray j = null;
        if (progresses != null && progresses.length > 0) {
            j = new JSONArray();
            for (Object p : progresses) {
                if (p != null) {
                    j.put(p);
                }
            }
        }
        return j;
    }

    /**
     * Logs synchronously through the four-field addStat and does nothing when the parameter has no
     * StatInfo.
     */
    public static void sendStatFromTask(ShareParameter shareParam) {
        StatInfo statInfo = shareParam.getStatInfo();
        if (statInfo != null)
            StatManager.getInstance().addStat(statInfo.action, statInfo.a1, statInfo.a2, statInfo.a3);
    }

    public static void sendStatFromModel(StatItem statItem) {
        StatInfo statInfo = statItem.getStatInfo();
        if (statInfo != null)
            StatManager.getInstance().addStat(statInfo.action, statInfo.a1, statInfo.a2, statInfo.a3);
    }

    /**
     * Maps source to action, position to a1, gameId to a2, admId to ad and adpId to ad_position,
     * leaving a3 null.
     */
    public static void sendStatFromGame(AdStatInfo cardStatInfo) {
        if (cardStatInfo != null)
            sendJsonStatWithExtras(null, cardStatInfo.source, cardStatInfo.position, cardStatInfo.gameId,
                    null, cardStatInfo.admId, cardStatInfo.adpId);
    }

    public static void sendStatFromGameNamed(AdStatInfo cardStatInfo, String newAction) {
        if (cardStatInfo != null)
            sendJsonStatWithExtras(null, newAction, cardStatInfo.position, cardStatInfo.gameId,
                    null, cardStatInfo.admId, cardStatInfo.adpId);
    }

    /**
     * 发送action/a1/a2/a3/ad/ad_position
     * 日志，如果action为空则忽略
     *
     * @param statInfo
     * @param defAction
     */
    private static void logActionStat(JSONObject statInfo, JSONObject defAction) {
        // Defaults are read first and take precedence; the entry's own values are only consulted
        // for fields left empty.
        String action = IoUtils.getString(defAction, "action");
        String a1 = IoUtils.getString(defAction, "a1");
        String a2 = IoUtils.getString(defAction, "a2");
        String a3 = IoUtils.getString(defAction, "a3");
        String ad = IoUtils.getString(defAction, "ad");
        String poi = IoUtils.getString(defAction, "ad_position");

        // If neither the defaults nor the entry give an action, nothing is logged.
        if (TextUtils.isEmpty(action)) {
            action = IoUtils.getString(statInfo, "action", "");
        }

        if (!TextUtils.isEmpty(action)) {
            if (TextUtils.isEmpty(a1)) {
                a1 = IoUtils.getString(statInfo, "a1", "");
            }
            if (TextUtils.isEmpty(a2)) {
                a2 = IoUtils.getString(statInfo, "a2", "");
            }
            if (TextUtils.isEmpty(a3)) {
                a3 = IoUtils.getString(statInfo, "a3", "");
                // URI decoding applies only to an a3 taken from the entry, not to a default a3.
                a3 = Uri.decode(a3);
            }
            if (TextUtils.isEmpty(ad)) {
                ad = IoUtils.getString(statInfo, "ad", "");
            }
            if (TextUtils.isEmpty(poi)) {
                poi = IoUtils.getString(statInfo, "ad_position", "");
            }

            StringBuilder sb = new StringBuilder();
            sb.append(action);
            sb.append("`").append(a1);
            sb.append("`").append(a2);
            sb.append("`").append(a3);
            sb.append("`").append(ad);
            sb.append("`").append(poi);
            StatManager.getInstance().addStat(sb.toString());
        }
    }

    /**
     * Mirrors logActionStat for region fields: region "home" with an empty default p1 and entry p1
     * "top" gives "home`top```".
     */
    private static void logRegionStat(JSONObject statInfo, JSONObject defRegion) {
        String region = IoUtils.getString(defRegion, "region");
        String p1 = IoUtils.getString(defRegion, "p1");
        String p2 = IoUtils.getString(defRegion, "p2");
        String p3 = IoUtils.getString(defRegion, "p3");
        String position = IoUtils.getString(defRegion, "position");

        if (TextUtils.isEmpty(region)) {
            region = IoUtils.getString(statInfo, "region", "");
        }
        if (!TextUtils.isEmpty(region)) {
            if (TextUtils.isEmpty(p1)) {
                p1 = IoUtils.getString(statInfo, "p1", "");
            }
            if (TextUtils.isEmpty(p2)) {
                p2 = IoUtils.getString(statInfo, "p2", "");
            }
            if (TextUtils.isEmpty(p3)) {
                p3 = IoUtils.getString(statInfo, "p3", "");
            }
            if (TextUtils.isEmpty(position)) {
                position = IoUtils.getString(statInfo, "position", "");
            }

            StringBuilder sb = new StringBuilder();
            sb.append(region);
            sb.append("`").append(p1);
            sb.append("`").append(p2);
            sb.append("`").append(p3);
            sb.append("`").append(position);
            StatManager.getInstance().addStat(sb.toString());
        }
    }

    /**
     * Unlike dispatchStat, this first reads the "statInfo" value out of the given object and
     * dispatches that.
     */
    static void dispatchStatFromObject(JSONObject statInfo, JSONObject defAction, JSONObject defAd, JSONObject defRegion) {
        JSONArray jsonArray = null;
        int length = 0;
        // request stat
        Object stat = getStatInfo(statInfo);
        if (stat != null && !(stat instanceof JSONObject)) {
            if (stat instanceof JSONArray) {
                jsonArray = (JSONArray) stat;
                length = jsonArray != null ? jsonArray.length() : 0;
                for (int j = 0; j < length; j++) {
                    dispatchSingleStat(IoUtils.getJSONObject(jsonArray, j), defAction, defAd, defRegion);
                }
            }
        } else {
            dispatchSingleStat((JSONObject) stat, defAction, defAd, defRegion);
        }
    }

    /**
     * A non-empty ad_position on the entry switches the defaults to defAd, and so does a missing
     * entry with no defAction. Exceptions are logged here, so one bad array element does not stop
     * the rest.
     */
    private static void dispatchSingleStat(JSONObject json, JSONObject defAction, JSONObject defAd, JSONObject defRegion) {
        try {
            if (json != null) {
                String position = IoUtils.getString(json, "ad_position");
                if (!TextUtils.isEmpty(position)) {
                    defAction = defAd;
                }
            } else {
                if (defAction == null) {
                    defAction = defAd;
                }
            }
            logActionStat(json, defAction);
            logRegionStat(json, defRegion);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static JSONObject buildStatObject(String action, String a1, String a2, String a3) {
        return buildStatJsonFull(action, a1, a2, a3, null, null, null, null, null, null, null);
    }

    public static JSONObject buildStatJson(String action, String a1, String a2, String a3, String ad, String adPosition) {
        return buildStatJsonFull(action, a1, a2, a3, ad, adPosition, null, null, null, null, null);
    }

    public static JSONObject buildStatJsonPosition(String region, String p1, String p2, String p3, String position) {
        return buildStatJsonFull(null, null, null, null, null, null, region, p1, p2, p3, position);
    }

    /**
     * Fills nulls with empty strings and writes all eleven fields plus "enable". A JSONException
     * is logged, and json may then be returned partly filled or null.
     */
    private static JSONObject buildStatJsonFull(String action, String a1, String a2, String a3, String ad, String adPosition,
                                                String region, String p1, String p2, String p3, String position) {
        JSONObject json = null;
        try {
            if (a2 == null) {
                a2 = "";
            }
            if (a3 == null) {
                a3 = "";
            }
            if (ad == null) {
                ad = "";
            }
            if (adPosition == null) {
                adPosition = "";
            }

            if (action == null) {
                action = "";
            }
            if (a1 == null) {
                a1 = "";
            }

            if (region == null) {
                region = "";
            }
            if (p1 == null) {
                p1 = "";
            }
            if (p2 == null) {
                p2 = "";
            }
            if (p3 == null) {
                p3 = "";
            }

            json = new JSONObject();
            json.put("action", action);
            json.put("a1", a1);
            json.put("a2", a2);
            json.put("a3", a3);
            json.put("ad", ad);
            json.put("ad_position", adPosition);
            json.put("region", region);
            json.put("p1", p1);
            json.put("p2", p2);
            json.put("p3", p3);
            json.put("position", position);

            // True when action and a1 are both set, or region and p1 are; region "home" with p1
            // "top" and an empty action gives true.
            boolean enable = (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(a1))
                    || (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(p1));
            json.put("enable", enable);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }

    /**
     * The result can be a JSONObject, a JSONArray or whatever else is stored under "statInfo", and
     * callers branch on its type.
     */
    public static Object getStatInfo(JSONObject json) {
        Object info = null;
        info = IoUtils.opt(json, "statInfo");
        return info;
    }

    public static void setStatInfo(JSONObject json, Object statInfo) {
        IoUtils.put(json, "statInfo", statInfo);
    }

    /**
     * Appends the values unencoded: url "u?x=1", a1 "p", a2 "3", adpId 5 and admId 9 give
     * "u?x=1&a1=p_3&ada1=p&adpId=5&admId=9".
     */
    public static String buildStatUrl(String url, String a1, String a2, int adpId, int admId) {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("&a1=").append(a1).append("_").append(a2);
        sb.append("&ada1=").append(a1).append("&adpId=").append(adpId).append("&admId=").append(admId);
        return sb.toString();
    }
}
