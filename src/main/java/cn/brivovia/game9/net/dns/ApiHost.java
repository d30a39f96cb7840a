/*
 * Resolves the base URL used for each kind of backend call (biz, sys, log, notify, stat, check).
 * When the class loads, each of six static host fields gets a default built by buildUrl, and
 * loadDomains then overwrites it with any matching flex config value. The single instance
 * registers for FLEX_PARAM_CHANGES, so later flex payloads can overwrite the same static fields at
 * runtime. getHostByType returns the user's pref setting whenever it is non-empty, and reads the
 * per-type fields only when it is empty.
 */
package cn.brivovia.game9.net.dns;

import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口调用域名
 * 
 *
 */
public class ApiHost implements MessageListener {
    private static final String TAG = "Host";

    /**
     * Type codes accepted by getHostByType and buildHostByType. Any other value falls back to the
     * biz host.
     */
    private static final int TYPE_BIZ = 0;
    private static final int TYPE_SYS = 1;
    private static final int TYPE_LOG = 2;
    private static final int TYPE_NOTIFY = 3;
    private static final int TYPE_STAT = 4;
    private static final int TYPE_CHECK = 5;
    
    /**
     * Created lazily by getInstance. Creating it is what registers the message listener, so
     * runtime domain updates arrive only after getInstance has been called once.
     */
    private static ApiHost sInstance = null;
    
    //域名
    private static String bizHost;
    private static String sysHost;
    private static String notifyHost;
    private static String checkHost;
    private static String logHost;
    private static String statHost;

    static {
        // The defaults are built before loadDomains runs because each flex lookup passes the
        // current field as its fallback.
        bizHost = buildUrl("biz");
        sysHost = buildUrl("sys");
        logHost = buildUrl("log");
        notifyHost = buildUrl("notify");
        statHost = buildUrl("stat");
        checkHost = buildUrl("check");
        
        loadDomains();
    }
    
    /**
     * Subscribes this instance to FLEX_PARAM_CHANGES so that onMessage receives flex updates.
     */
    private ApiHost() {
        BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.FLEX_PARAM_CHANGES, this);
    }
    
    /**
     * Returns the same object on every call after the first.
     */
    public static ApiHost getInstance() {
        if (sInstance == null) {
            sInstance = new ApiHost();
        }
        return sInstance;
    }

    private static String buildUrl(String host) {
        StringBuilder sb = IoUtils.newStringBuilder();
        final String RELEASE_HOST = ".assistant.gamehub.example";
        sb.append("http://");
        sb.append(host);
        if (Logger.isDebug()) {
            sb.append(BrivoViaClientApplication.getInstance().getPrefs().getString("pref_setting_client_api_host",
                    "a.test3.gamehub.example:8010"));
        } else {
            sb.append(RELEASE_HOST);
        }
        String url = sb.toString();
        sb.delete(0, sb.length());
        return url;
    }

    /**
     * A field changes only when FlexConfig holds a value for its key; otherwise the default built
     * just before is kept.
     */
    private static void loadDomains() {
        bizHost = FlexConfig.getStringOrDefault("native_domain_biz", bizHost);
        sysHost = FlexConfig.getStringOrDefault("native_domain_sys", sysHost);
        logHost = FlexConfig.getStringOrDefault("native_domain_log", logHost);
        notifyHost = FlexConfig.getStringOrDefault("native_domain_notify", notifyHost);
        statHost = FlexConfig.getStringOrDefault("native_domain_stat", statHost);
        checkHost = FlexConfig.getStringOrDefault("native_domain_check", checkHost);
    }
    
    public String getDefaultHost() {
        return getHostByType(TYPE_BIZ);
    }

    /**
     * The pref value, when non-empty, is returned for every type unchanged, so the type argument
     * matters only when the pref is empty. In that case the switch picks the static field, which
     * may already have been replaced by flex config or by onMessage.
     */
    public String getHostByType(int type) {
        Logger.debug(TAG + "#Type: " + type);
        String url = null;
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // The setting is a whole base URL for every host type; its default (R.string.client_api_host)
        // is the stand-in server on this machine.
        String prefKey = app.getPrefs()
                .getString("pref_setting_client_api_host", app.getString(R.string.client_api_host));
        // 设置中没有设置域名时走dns，有设置时使用用户设置的域名
        if (!TextUtils.isEmpty(prefKey)) {
            url = prefKey;
        } else {
            switch (type) {
                case TYPE_BIZ:
                    url = bizHost;
                    break;
                case TYPE_CHECK:
                    url = checkHost;
                    break;
                case TYPE_LOG:
                    url = logHost;
                    break;
                case TYPE_NOTIFY:
                    url = notifyHost;
                    break;
                case TYPE_STAT:
                    url = statHost;
                    break;
                case TYPE_SYS:
                    url = sysHost;
                    break;
                // Unknown type codes get the biz host rather than null.
                default:
                    url = bizHost;
                    break;
            }
            // Only the per-type branch logs the chosen URL.
            Logger.debug(TAG + "#Url: " + url);
        }  
        
        return url;
    }
    
    public String getApiHost () {
        return getDefaultHost();
    }
    
    /**
     * Uses the same type-to-prefix mapping as getHostByType but always returns a freshly built
     * default. It ignores flex overrides and the runtime values set by onMessage.
     */
    private String buildHostByType (int type) {
        String url = null;
        switch (type) {
            case TYPE_BIZ:
                url = buildUrl("biz");
                break;
            case TYPE_CHECK:
                url = buildUrl("check");
                break;
            case TYPE_LOG:
                url = buildUrl("log");
                break;
            case TYPE_NOTIFY:
                url = buildUrl("notify");
                break;
            case TYPE_STAT:
                url = buildUrl("stat");
                break;
            case TYPE_SYS:
                url = buildUrl("sys");
                break;
            default:
                url = buildUrl("biz");
                break;
        }
        return url;
    }
    
    @Override
    public void onMessage(Message2 msg) {
        Logger.debug(TAG + "#Message Data: " + msg.payload);
        switch (msg.type) {
            case FLEX_PARAM_CHANGES:
                String jsonData = String.valueOf(msg.payload);
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    if (jsonObj.has("native_domain_biz")) {
                        bizHost = jsonObj.getString("native_domain_biz");
                    }
                    if (jsonObj.has("native_domain_sys")) {
                        sysHost = jsonObj.getString("native_domain_sys");
                    }
                    if (jsonObj.has("native_domain_notify")) {
                        notifyHost = jsonObj.getString("native_domain_notify");
                    }
                    if (jsonObj.has("native_domain_check")) {
                        checkHost = jsonObj.getString("native_domain_check");
                    }
                    if (jsonObj.has("native_domain_log")) {
                        logHost = jsonObj.getString("native_domain_log");
                    }
                    if (jsonObj.has("native_domain_stat")) {
                        statHost = jsonObj.getString("native_domain_stat");
                    }
                } catch (JSONException e) {
                    Logger.error(TAG + "#ReceiveMessage Data: " + e);
                }
                // This line is logged even when parsing failed.
                Logger.debug(TAG + "#ApiHost Update");
                break;

            default:
                break;
        }
    }
}
