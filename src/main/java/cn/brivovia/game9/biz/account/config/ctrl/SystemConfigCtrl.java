/*
 * Fetches the system config from the server, caches it to a local file and applies it: client
 * settings, the encryption key, on/off feature flags and a session id. A request runs either on
 * the caller's thread or on a background thread. A static state marks it as not started, running
 * or finished, and a caller that finds one running installs a fresh lock object and a listener,
 * then waits for the background thread to fire that listener. Saved config is read back from the
 * files directory, or from the bundled asset when the saved file is missing or its MD5 no longer
 * matches the one stored after writing it.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.login2.SdkConfig;
import cn.brivovia.game9.biz.account.login2.TokenHolder;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.response.AccountApi;
import cn.brivovia.game9.biz.account.login.response.ApiClient;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.data.SystemConfigData;
import cn.brivovia.game9.biz.account.login.pref.PackParamIni;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.config.util.StreamUtils;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login.util.codec.ByteCodec;
import cn.brivovia.game9.biz.account.login.validation.crypto.CryptoUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.ResultCallback;
import cn.brivovia.game9.lib.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemConfigCtrl {
   
	/**
	 * Resolved once at class load, so AccountState.appContext must already be set when this class
	 * is first touched; WriteConfigThread writes to this path and readLocalFile reads from it.
	 */
	final static String localConfigPath = AccountState.appContext.getFilesDir().getAbsolutePath() + File.separator + "uc_systemConfig.json";
    /**
     * Path inside the app's assets, used as the fallback when the saved copy is absent or altered.
     */
    private final static String assetConfigPath = "ucgamesdk" + File.separator + "config" + File.separator + "uc_systemConfig.json";
    private static int state = 0;//0=没有请求, 1=请求中, 2=请求已结束

    /**
     * Replaced with a new object on each wait, so SystemConfigListener synchronizes on whichever
     * object is current at the moment it notifies.
     */
    static Object waitLock = new Object();
    /**
     * Set by a waiting caller, then fired and cleared by AsyncSystemConfigThread once its request
     * returns.
     */
    static ResultCallback pendingCallback = null;
    
    /**
     * Makes sure a request has been tried and returns whether a session id is stored afterwards;
     * if one is already present it returns true without any request.
     */
    public synchronized static boolean waitForSystemConfig() {
        if (SdkPreference.hasSessionId()) {
            return true;
        }

        AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "尚未获得si");
        if (isRequestPending()) {
            try {
                AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "SystemConfig 请求正在进行中");
                // A fresh lock and listener are installed before waiting so the background
                // thread's completion callback has something to notify.
                waitLock = new Object();
                pendingCallback = new SystemConfigListener();
                synchronized (waitLock) {
                    // Re-checks under the lock so a request that ended in between does not leave
                    // this thread waiting.
                    if (isRequestPending()) {
                        waitLock.wait();
                    }
                }

                //等待结束后仍未拿到si，则再请求一次
                if (!SdkPreference.hasSessionId()) {
                    AccountLogger.warn("SystemConfigCtrl", "waitSystemConfigResult", "没有拿到 si 则重试，解决第一次请求失败再重试一次的问题");
                    requestSystemConfig();
                }

            } catch (Exception e) {
                e.printStackTrace();
                AccountLogger.error("SystemConfigCtrl", "waitSystemConfigResult", e.getMessage());
            }

        } else {
            AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "没有正在进行的 SystemConfig 请求");
            // With no request in flight, one is made synchronously on this thread.
            requestSystemConfig();
        }
        boolean isExistSi = SdkPreference.hasSessionId();
        AccountLogger.info("SystemConfigCtrl", "waitSystemConfigResult", "已完成 SystemConfig 请求, isExistSi=" + isExistSi);
        return isExistSi;
    }

    public static void loadAsync() {
        new AsyncSystemConfigThread("asyncSystemConfigThread").start();
    }

    /**
     * Sends the request on the calling thread; state moves to 2 after the call whether or not it
     * succeeded, but the response is handled only on success.
     */
    public synchronized static void requestSystemConfig() {
        state = 1;
        SystemConfigData systemConfigData = new SystemConfigData();
        systemConfigData.setDebug(AccountState.loggingIn);

        // When the packaging parameter file has changed, that flag goes with the request, and on
        // success the current file's MD5 is cached so later requests see it as unchanged.
        boolean isChanged = PackParamIni.isPackFileChanged(DeviceUtils.getAppContext());
        ApiResult result = ApiClient.send(AccountApi.getInstance(), "config.systemConfig", systemConfigData, isChanged, TokenHolder.token);
        if (result.isSuccess()) {
            if (isChanged) {
                PackParamIni.cacheCurrentPackFileMd5();
            }
            handleResponse(result);
        }
        state = 2;
    }
    
    private static void handleResponse(ApiResult result) {
        try {
            // A result whose data is not a JSONObject makes this cast throw, which is logged below
            // and skips both writing and applying.
            JSONObject config = (JSONObject) result.getData();
            // The write only starts a thread, so applying the config below does not wait for the
            // file to be saved.
            writeToLocalFile(config);
            applyConfig(config);
        } catch (Exception e){
            e.printStackTrace();
            AccountLogger.error("SystemConfigCtrl", "parseSystemConfig", "数据解析错误");
        }
    }
    
    
    private static void applyConfig(JSONObject config) {
        try {
            if (config == null) {
                AccountLogger.error("SystemConfigCtrl", "setSystemConfig", "systemConfig 返回的data为null");
                return;
            }

            // Client settings may be nested under clientConfig or sit at the top level; the
            // session id is always read from the top level.
            parseClientConfig(config.has("clientConfig") ? config.optJSONObject("clientConfig") : config);
            applySi(config);

        } catch (Exception e) {
            AccountLogger.error("SystemConfigCtrl", "setSystemConfig", String.valueOf(e));
        }
    }
    
    private static void parseClientConfig(JSONObject config) throws JSONException {
        SdkConfig.setConfig(config);
        // When securityKey is absent the stored key is cleared; when it is present but empty the
        // previous key is kept and only an error is logged.
        if (config.has("securityKey")) {
            String securityKey = config.optString("securityKey", "");
            if (!TextUtils.isEmpty(securityKey)) {
                CryptoUtils.setKey(securityKey);
                CryptoUtils.init();
            } else {
                AccountLogger.error("SystemConfigCtrl", "parseClientConfig", "密钥未下发");
            }
        }else{
            AccountLogger.error("SystemConfigCtrl", "parseClientConfig", "密钥未下发");
            CryptoUtils.clearKey();
        }

        parseSwitchConfig(config);
    }
    
    /**
     * Each element of the switch array is an object mapping flag names to 0 or 1. For example
     * [{"a":1,"b":2}] sets a to true, and sets b to false with an error logged; a missing or
     * non-numeric value reads as 0 and gives false. An element that is not an object throws,
     * ending the loop and landing in applyConfig's catch.
     */
    private static void parseSwitchConfig(JSONObject config) throws JSONException {
        if (config.has("switch")) {
            JSONArray switchArray = config.getJSONArray("switch");
            for (int i = 0; i < switchArray.length(); i++) {
                JSONObject buttonJson = (JSONObject) switchArray.get(i);
                Iterator<String> its = buttonJson.keys();
                while (its.hasNext()) {
                    String key = its.next();
                    if (!StringUtils.isEmpty(key)) {
                        int value = buttonJson.optInt(key, 0);
                        if (value != 0 && value != 1) {
                            FlagStore.setFlag(key, false);
                            AccountLogger.error("SystemConfigCtrl", "parseSwitchConfig", (key + " = " + value));
                            continue;
                        }                        
                        FlagStore.setFlag(key, value != 0);
                    }
                }
            }
        }
    }
    
    /**
     * An already stored session id is never overwritten, and an empty si is ignored.
     */
    private static void applySi( JSONObject config) {
        if (!SdkPreference.hasSessionId()) {
            String si = config.optString("si", "");
            if (StringUtils.isNotEmpty(si)) {
                SdkPreference.setSessionId(si);
            }
        }
    }

    /**
     * 读取本地保存的配置并应用
     */
    public static void loadLocalConfig() {
        // When nothing readable is found, logined is set to false; otherwise the config is applied
        // as from a server response, without rewriting the file.
        JSONObject localConfigJson = readLocalFile();
        if (localConfigJson != null) {
            applyConfig(localConfigJson);

        } else {
            AccountState.logined = false;
        }
    }

    /**
     * Returns null on a missing file, a read error, invalid JSON or a null asset stream; the bytes
     * are decoded through ByteCodec before parsing.
     */
    private static JSONObject readLocalFile(){
        InputStream inputStream = null;
        JSONObject configJson = null;
        
        try {
            //本地文件不存在或被改动时，以jar中配置的为准；否则以本地文件(systemConfig缓存接口返回的数据)中的为准
            if(isFileModified()){
                //文件路径：ucgamesdk/config/uc_systemConfig.json
                inputStream = DeviceUtils.openAsset(assetConfigPath);
            }else{
                //文件路径：应用files目录下的uc_systemConfig.json
                File file = new File(localConfigPath);
                inputStream = new FileInputStream(file);
            }

            if (inputStream != null) {
                byte[] jsonBytes = StreamUtils.readBytes(inputStream);
                String localConfig = ByteCodec.decode(jsonBytes);
                configJson = new JSONObject(localConfig);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            
        } catch (IOException e) {
            e.printStackTrace();
            
        } catch (JSONException e) {
            e.printStackTrace();
            
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AccountLogger.warn("SystemConfigCtrl", "readLocalFile", "关闭文件流时出现异常");
                }
            }
        }
        return configJson;
    }

    /**
     * Defaults to true, so a missing file or a failed open means the asset is used. Example: after
     * WriteConfigThread stores the MD5, an untouched file hashes the same and this returns false,
     * while any edit changes the hash and returns true.
     */
    private static boolean isFileModified() {
        boolean isFileModified = true;
        File file = new File(localConfigPath);
        if(file.exists()){
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                String md5 = ByteCodec.md5(inputStream);
                if(StringUtils.isEqual(md5, SdkPreference.getSystemConfigFileMd5())){
                    isFileModified = false;
                }

            } catch (FileNotFoundException e) {
                AccountLogger.info("SystemConfigCtrl","isFileModified",localConfigPath + "文件不存在");
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        }
        return isFileModified;
    }
    
    /**
     * Returns at once; the write and the MD5 store happen later on WriteConfigThread.
     */
    public static void writeToLocalFile(JSONObject json) {
        new WriteConfigThread("writeToLocalFile", json).start();
    }
    
    /**
     * State becomes 1 at the start of requestSystemConfig and 2 once the send and response
     * handling return.
     */
    private static boolean isRequestPending() {
        return state == 1;
    }
}
