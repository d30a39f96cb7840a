/*
 * Reads connectivity from the Android ConnectivityManager and the HTTP proxy from JVM system
 * properties. getProxy combines the host and port helpers into an HttpHost, or null.
 */
package cn.brivovia.game9.biz.account.login.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;

/**
 * Network state and the system HTTP proxy, as the account requests use them.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // A missing ConnectivityManager service is treated the same as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isProxyNetwork(Context context) {
        String host = getProxyHostName(context);
        return host != null && host.length() > 0;
    }

    public static String getProxyHostName(Context context) {
        // Comes from the http.proxyHost system property; the context argument is not consulted.
        return System.getProperty("http.proxyHost");
    }

    /**
     * 80 when the proxy names no port.
     */
    public static int getProxyPort(Context context) {
        try {
            // An unset property gives parseInt(null), which throws NumberFormatException, as does
            // a value like "abc". Both return 80.
            return Integer.parseInt(System.getProperty("http.proxyPort"));
        } catch (NumberFormatException e) {
            return 80;
        }
    }

    /**
     * Null when no proxy is set.
     */
    public static HttpHost getProxy(Context context) {
        // isProxyNetwork treats an empty host as no proxy, so the HttpHost is never built with an
        // empty name.
        return isProxyNetwork(context) ? new HttpHost(getProxyHostName(context), getProxyPort(context)) : null;
    }
}
