/*
 * Fetches remote parameters from the server, compares them with current values and spreads the
 * differences. A request carries the last check time and the device IMEI. The reply's list goes to
 * saveParams, which merges changed entries into FlexConfig, announces them in this process and to
 * the back process, and saves the full list to preferences. FlexParamLoadTask also uses saveParams
 * to replay the stored list at start.
 */
package cn.brivovia.game9.module.flex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.net.dns.FlexParamCheck;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务端拉取远程参数，缓存到本地并通知变化。
 */
public class FlexParamLoader implements RequestListener, FlexParamListener {

    private Context context;
    private long epochTime;

    public FlexParamLoader(Context context) {
        this.context = context;

        // 2013-1-1 00:00 的long值
        Calendar cal = Calendar.getInstance();
        cal.set(2013, 0, 1, 0, 0);
        // Default check time for the first request, taken from the calendar point set above in
        // local time. Seconds and milliseconds keep their current values because this set call
        // leaves them untouched.
        epochTime = cal.getTimeInMillis();
    }

    @Override
    public void start() {
        // 从本地缓存中读取数据进行更新
        ThreadPools.runOnPool(new FlexParamLoadTask(this));
    }

    @Override
    public void refresh() {
        // 请求远端的数据
        requestParams();
    }

    private void requestParams() {
        long lastTime = BrivoViaClientApplication.getInstance().getPrefs().getLong("pref_check_client_param_last_time", epochTime);
        String stime = String.valueOf(lastTime);
        String imeiParam = GameUtil.getImei(context);
        // A null IMEI is sent as an empty string.
        imeiParam = imeiParam == null ? "" : imeiParam;
        BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createConfigListRequest(stime, imeiParam), this);
    }

    private void handleResponse(Bundle bundle) {
        if (bundle != null) {
            try {
                JSONObject json = new JSONObject(bundle.getString("responseData"));
                if (json != null) {
                    // A reply without a list changes nothing, not even the stored check time.
                    JSONArray data = json.has("list") ? json.getJSONArray("list") : null;
                    Logger.debug("%s# listObj: %s", "Flex#", data);
                    if (data != null) {
                        saveParams(data);

                        // 保存后重新记录请求时间
                        SharedPreferences.Editor editor = BrivoViaClientApplication.getInstance().getPrefs().edit();
                        // Written even when saveParams found no change or was stopped by
                        // FlexParamCheck, so the next unforced refresh is skipped.
                        editor.putLong("pref_check_client_param_last_time", System.currentTimeMillis());
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                Logger.error("Flex#responseLoadClientParam jsonException# exception:" + e);
            }
        }
    }

    /**
     * 缓存到本地
     */
    void saveParams(JSONArray data) {
        if (data != null) {
            int length = data.length();
            JSONObject changed = new JSONObject();
            for (int i = 0; i < length; i++) {
                JSONObject object;
                try {
                    object = data.getJSONObject(i);
                    String key = object.getString("key");
                    String value = object.getString("value");
                    // equalsIgnoreCase treats a case-only difference as no change, and a key
                    // FlexConfig does not know (null) always counts as changed. Example: current
                    // a=1, b=2 and list [a=1, b=3] give changed {b:3}.
                    if (key != null && value != null) {
                        if (!value.equalsIgnoreCase(FlexConfig.getString2(key))) {
                            changed.put(key, value);
                            Logger.debug("Flex#value changes! notify value change to user# value:" + value);
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("Flex#Json format is wrong# exception:" + e);
                }
            }

            if (changed.length() > 0) {
                // When FlexParamCheck reports true, nothing is loaded, announced or saved.
                if (new FlexParamCheck(this, data, changed).checkChangeJson()) {
                    return;
                }
                FlexConfig.load(changed);
                notifyChanged(changed.toString());
                // 本地保存
                SharedPreferences.Editor editor = BrivoViaClientApplication.getInstance().getPrefs().edit();
                // The whole list is stored, not only the changed part. Keys absent from the new
                // list therefore drop out of the preference fallback while staying in the memory
                // map.
                editor.putString("pref_flex_client_param", data.toString());
                editor.commit();
            }
        }
    }

    @Override
    public void notifyChanged(String payload) {
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.FLEX_PARAM_CHANGES, payload);
        // The back process gets the enum ordinal as the message id, so the id depends on
        // EventType's declaration order.
        BackProcMessenger.sendMessage(EventType.FLEX_PARAM_CHANGES.ordinal(), payload);
    }

    @Override
    public void onRequestFinished(Request request, Bundle responseData) {
        switch (request.getRequestType()) {
            case 3401:
                handleResponse(responseData);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle responseData, int status, int errorCode) {
        switch (request.getRequestType()) {
            case 3401:
                // Error callbacks go through the same handler, so an error bundle that still
                // carries responseData with a list is applied like a success.
                handleResponse(responseData);
                break;
            default:
                break;
        }
    }
}
