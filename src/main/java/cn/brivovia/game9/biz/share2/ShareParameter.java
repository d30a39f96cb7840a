/*
 * Holds share data as an ordered key-value map plus a separate cache map, and lazily loads a
 * process-wide share configuration from a flex entry. Channels read and write parameters by string
 * key, with typed getters and setters for common ones; ShareAction uses the cache to remember
 * short URLs, thumbnail paths and bitmaps. encodeParams turns the String parameters into a URL
 * query string. The configuration's list array names the platforms that shareByPlatform may share
 * to directly.
 */
package cn.brivovia.game9.biz.share2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.module.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享参数。如果渠道需要自定义参数，请继承该类并实现。
 */
public class ShareParameter extends ShareBaseParams implements Cloneable {

    /**
     * Shared by all instances; it stays null while the flex entry is empty or not valid JSON, so
     * each access tries to load it again.
     */
    protected static JSONObject config = null;

    /*
     * 分享参数 key:name ;value:value
     */
    private LinkedHashMap params = new LinkedHashMap();

    /* 分享缓存 */
    private HashMap cache = new HashMap();

    private StatInfo statInfo;

    private boolean autoShare;

    /**
     * True only when the configuration parsed and holds a non-empty list array.
     */
    public static boolean isFlexConfigValid() {
        if (config == null) {
            loadFlexConfig();
        }

        if (config == null) {
            return false;
        }

        return hasValidList();
    }

    private static boolean hasValidList() {
        boolean hasValid = false;
        JSONArray list = IoUtils.getJSONArray(config, "list");
        if (list != null && list.length() != 0) {
            hasValid = true;
        }

        Logger.logDebug(
                "share#checkFlexParamValid:" + hasValid + ", list:"
                        + ((list == null) ? "none" : list.toString()), new Object[0]);
        return hasValid;
    }

    private static void loadFlexConfig() {
        if (config == null) {
            String flexItem = FlexConfig.getString2("native_share_config");
            Logger.logDebug("Share# initFlexParams str=" + flexItem, new Object[0]);

            if (!TextUtils.isEmpty(flexItem)) {
                try {
                    config = new JSONObject(flexItem);
                } catch (JSONException e) {
                    Logger.logException(e);
                    config = null;
                }
            }
        }
    }

    /**
     * 读取flex分享配置中key对应的值
     * 
     * @param key
     * @return
     */
    public static Object getFlexParam(String key) {
        // Loads first only while config is still null; any JSON type may come back, so callers
        // check with instanceof or cast it.
        loadFlexConfig();
        return (config == null) ? null : config.opt(key);
    }

    public LinkedHashMap getParams() {
        return params;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    /**
     * Returns null when the key is absent, and throws ClassCastException if a non-String, such as
     * the imgThumb Bitmap, is stored under it.
     */
    public String getString(String key) {
        return (String) params.get(key);
    }

    public String getText() {
        return getString("text");
    }

    public void setText(String text) {
        putParam("text", text);
    }

    public String getImageLocalPath() {
        return getString("imageLocalPath");
    }

    public void setImageLocalPath(String path) {
        putParam("imageLocalPath", path);
    }

    public Bitmap getSharePic() {
        return (Bitmap) getParam("share_pic");
    }

    public void setSharePic(Bitmap pic) {
        putParam("share_pic", pic);
    }

    public String getOauthTitle() {
        return getString("oauth_title");
    }

    public void setOauthTitle(String text) {
        putParam("oauth_title", text);
    }

    public String getGameName() {
        return getString("game_name");
    }

    public void setGameName(String gameName) {
        putParam("game_name", gameName);
    }

    public String getShareDownloadUrl() {
        return getString("share_download_url");
    }

    public void setShareDownloadUrl(String url) {
        putParam("share_download_url", url);
    }

    public String getOauthUrl() {
        return getString("oauth_url");
    }

    public void setOauthUrl(String url) {
        putParam("oauth_url", url);
    }

    /**
     * Returns true only if it recycled a live bitmap; the share_pic entry stays in the map
     * afterwards.
     */
    public boolean recycleSharePic() {
        Bitmap img = getSharePic();
        if (img != null && !img.isRecycled()) {
            img.recycle();
            return true;
        }

        return false;
    }

    /**
     * 编码分享参数
     * 
     * @return encodeUrl
     */
    public String encodeParams() {
        // Walks keys in insertion order and URL-encodes String values as UTF-8; non-String and
        // empty values are skipped, but an & is still added before every key after the first.
        // Example: title "a b", imgThumb a Bitmap, content "x" gives title=a+b&&content=x.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            Object oValue = params.get(key);
            if (oValue instanceof String) {
                String value = (String) oValue;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        sb.append((URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug("encodeUrl: %s", sb.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Cache entries are kept apart from params, so they never appear in encodeParams or in the
     * parameter map.
     */
    public void putCache(String key, Object value) {
        cache.put(key, value);
    }

    public Object getCache(String key) {
        return cache.get(key);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies the parameter map itself, but its values, the cache map, statInfo and the other
        // fields are shared with the clone.
        ShareParameter p = (ShareParameter) super.clone();
        p.params = (LinkedHashMap) this.params.clone();
        return p;
    }

    public StatInfo getStatInfo() {
        return statInfo;
    }

    public void setStatInfo(StatInfo statInfo) {
        this.statInfo = statInfo;
    }

    public boolean isAutoShare() {
        return autoShare;
    }

    public void setAutoShare(boolean autoShare) {
        this.autoShare = autoShare;
    }
}
