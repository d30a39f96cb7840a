/*
 * Checks candidate domain values from a flex update before they are committed. checkChangeJson
 * sends one request for each native_domain_* key present in paramJson and counts the requests in
 * countRequest. Every finished or failed callback decrements that counter; a failed check also
 * removes its key from paramJson and restores the old value in paramArray from FlexConfig. When
 * the counter reaches zero, saveParams loads the surviving parameters into FlexConfig, notifies
 * the listener and persists paramArray. Both JSON objects come from the constructor's caller and
 * are modified in place.
 */
package cn.brivovia.game9.net.dns;

import android.content.SharedPreferences;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.module.flex.FlexParamListener;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flex参数检查是否有效
 * 
 *
 */
public class FlexParamCheck implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

    /**
     * List of objects, each with a "key" and usually a "value". This whole list is written to
     * preferences, including any values restored after a failed check.
     */
    private JSONArray paramArray;

    /**
     * Map from parameter key to new value. Keys whose domain check fails are removed from it
     * before saving.
     */
    private JSONObject paramJson;

    /**
     * Receives the surviving parameters as JSON text through notifyChanged once all checks are
     * done.
     */
    private FlexParamListener paramStore;

    /**
     * Number of domain-check requests still outstanding. saveParams runs when the last callback
     * brings it to zero.
     */
    private int countRequest = 0;

    public FlexParamCheck(FlexParamListener paramStore, JSONArray array, JSONObject json) {
        paramArray = array;
        paramJson = json;
        this.paramStore = paramStore;
    }

    /**
     * Returns true when at least one check request was sent. When it returns false, no callback
     * follows, so saveParams is never reached through this object. The six keys are checked in a
     * fixed order, each with its own RequestFactory method.
     */
    public boolean checkChangeJson() {
        String bizDomain = null;
        String sysDomain = null;
        String notifyDomain = null;
        String logDomain = null;
        String checkDomain = null;
        String statDomain = null;
        // 是否已发出过域名检查请求
        boolean requested = false;
        try {
            // biz
            if (paramJson.has("native_domain_biz")) {
                bizDomain = paramJson.getString("native_domain_biz");
            }
            if (bizDomain != null) {
                requestBizDomain(bizDomain);
                // The count is raised right after each request is sent. The callbacks lower it,
                // and the save happens when it returns to zero.
                countRequest++;
                requested = true;
            } 
            // sys
            
            if (paramJson.has("native_domain_sys")) {
                sysDomain = paramJson.getString("native_domain_sys");
            }
            if (sysDomain != null) {
                requestSysDomain(sysDomain);
                countRequest++;
                requested = true;
            }
            
            // notify
            if (paramJson.has("native_domain_notify")) {
                notifyDomain = paramJson.getString("native_domain_notify");
            }
            if (notifyDomain != null) {
                requestNotifyDomain(notifyDomain);
                countRequest++;
                requested = true;
            }
            
            // check
            if (paramJson.has("native_domain_check")) {
                checkDomain = paramJson.getString("native_domain_check");
            }
            if (checkDomain != null) {
                requestCheckDomain(checkDomain);
                countRequest++;
                requested = true;
            }
            
            // log
            if (paramJson.has("native_domain_log")) {
                logDomain = paramJson.getString("native_domain_log");
            }
            if (logDomain != null) {
                requestLogDomain(logDomain);
                countRequest++;
                requested = true;
            }
            
            // stat
            if (paramJson.has("native_domain_stat")) {
                statDomain = paramJson.getString("native_domain_stat");
            }
            // Stat is the last key checked, so sending its request alone is enough to return true.
            // Otherwise the flag gathered from the earlier keys decides the result.
            if (statDomain != null) {
                requestStatDomain(statDomain);
                countRequest++;
                return true;
            } else {
                return requested;
            }
            
        } catch (JSONException e) {
            Logger.error("Flex#check changeJson# exception:" + e);
            return requested;
        }
    }
    
    /**
     * Does nothing when paramJson is empty. For example, if every key in it was a domain key and
     * every check failed, nothing is loaded, notified or persisted.
     */
    private void saveParams () {
        if (paramJson.length() > 0) {
            // ***key:native_domain_@ 本地写入flex参数
            FlexConfig.load(paramJson);
            // 通知参数变更
            paramStore.notifyChanged(paramJson.toString());
            // 更新配置文件
            SharedPreferences.Editor editor = BrivoViaClientApplication.getInstance().getPrefs().edit();
            // Persists the full parameter array, not only the keys that passed their checks.
            editor.putString("pref_flex_client_param",
                    paramArray.toString());
            editor.commit();
        }

    }

    /**
     * Each request method sends one check for a single domain. onRequestError relies on the
     * request type of the created request to find which key failed.
     */
    private void requestBizDomain(String domainValue) {
        Request request = RequestFactory.createPathRequest(domainValue);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
    }
    
    private void requestSysDomain(String domainValue) {
        Request request = RequestFactory.createSecondPathRequest(domainValue);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
    }
    
    private void requestNotifyDomain(String domainValue) {
        Request request = RequestFactory.createThirdPathRequest(domainValue);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
    }
    
    private void requestCheckDomain(String domainValue) {
        Request request = RequestFactory.createFourthPathRequest(domainValue);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
    }
    
    private void requestLogDomain(String domainValue) {
        Request request = RequestFactory.createFifthPathRequest(domainValue);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
    }
    
    private void requestStatDomain(String domainValue) {
        Request request = RequestFactory.createSixthPathRequest(domainValue);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
    }

    /**
     * Drops the key from paramJson. It then scans paramArray for the first entry whose "key"
     * matches and resets that entry's "value" to what FlexConfig currently holds, or removes
     * "value" when FlexConfig has none. The persisted array therefore keeps the previously active
     * value.
     */
    private void removeParam(String key) {
        paramJson.remove(key);
        if (paramArray !=null) {
            int len = paramArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject obj = paramArray.getJSONObject(i);
                    String strkey = obj.getString("key");
                    if (strkey != null && strkey.equals(key)) {
                        if (FlexConfig.getString2(key) != null) {
                            obj.put("value", FlexConfig.getString2(key));
                        } else {
                            obj.remove("value");
                        }
                        // Only the first matching entry is reset.
                        break;
                    }
                    
                }  catch (JSONException e) {
                    Logger.error("Flex#needCheck Json format is wrong# exception:" + e);
                }
               
            }
           
        }
        
    }
    
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        countRequest--;
        if (countRequest == 0) {
            saveParams();
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        // Maps the request type back to its domain key. Unknown types remove nothing but still
        // count down.
        String key = null;
        switch (request.getRequestType()) {
            case 6101:
                key = "native_domain_biz";
                break;
            case 6201:
                key = "native_domain_sys";
                break;
            case 6301:
                key = "native_domain_notify";
                break;
            case 6302:
                key = "native_domain_check";
                break;
            case 6401:
                key = "native_domain_log";
                break;
            case 6501:
                key = "native_domain_stat";
                break;
            default:
                break;
        }
        if (key != null) {
            removeParam(key);
        }
        // Errors count toward completion just like successes, so the save still happens after a
        // mix of passes and failures.
        countRequest--;
        if (countRequest == 0) {
            saveParams();
        }
    }

}
