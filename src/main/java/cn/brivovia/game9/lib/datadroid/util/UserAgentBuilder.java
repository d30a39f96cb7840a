/*
 * Composes a User-Agent string from the platform agent, or a Mozilla-style fallback built from the
 * OS release and device model, followed by the client version and the network type reported by
 * NetworkMonitor.
 */
package cn.brivovia.game9.lib.datadroid.util;

import android.content.Context;
import android.os.Build;

import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.net.NetworkMonitor;

/**
 * Builds the User-Agent of the app's HTTP calls and web views: the platform's agent, then the
 * client name and version, then the current network type.
 */
public final class UserAgentBuilder {

    private UserAgentBuilder() {
    }

    public static String build(Context context) {
        StringBuilder sb = new StringBuilder();
        String base = System.getProperty("http.agent");
        // Falls back only when the http.agent property is missing or empty.
        if (base != null && base.length() > 0) {
            sb.append(base);
        } else {
            sb.append("Mozilla/5.0 (Linux; Android ").append(Build.VERSION.RELEASE).append("; ")
                    .append(Build.MODEL).append(')');
        }
        sb.append(" BrivoViaClient/").append(PackageUtil.getVersionName(context));
        // Appends the value of the current network type, such as "wifi" or "3g".
        sb.append(" NetType/").append(NetworkMonitor.getNetworkType().getValue());
        return sb.toString();
    }
}
