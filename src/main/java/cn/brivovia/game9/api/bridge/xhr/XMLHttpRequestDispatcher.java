/*
 * Keeps the page-side XMLHttpRequest objects as native requests, stored by web view and then by
 * the numeric id the page sends. A page must call open first: setRequestHeader, overrideMimeType,
 * send and abort look the request up by id and do nothing when it is missing. Every access to the
 * shared map is synchronized on it, and freeing a view's last request drops that view's entry.
 */
package cn.brivovia.game9.api.bridge.xhr;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The pages' XMLHttpRequest bridge ({clz:"XMLHttpRequest"}): one XhrRequest per page request id and
 * web view; state goes back through JSBridge.onCallback("XMLHttpRequest.setProperties", ...).
 */
public class XMLHttpRequestDispatcher {
    /**
     * Weak keys let the requests of a web view that is no longer referenced be collected without
     * an explicit free.
     */
    private static final Map<WebView, Map<Integer, XhrRequest>> requests = new WeakHashMap<WebView, Map<Integer, XhrRequest>>();

    private static XhrRequest find(WebView webView, JSONObject args) {
        synchronized (requests) {
            Map<Integer, XhrRequest> map = requests.get(webView);
            // optInt gives 0 when the id is missing, so such a call addresses request 0.
            return map == null ? null : map.get(args.optInt("id"));
        }
    }

    public static void open(WebView webView, JSONObject args) {
        int id = args.optInt("id");
        String url = args.optString("url");
        // The request is built outside the lock; only the map update is synchronized.
        XhrRequest request = new XhrRequest(id, url);
        synchronized (requests) {
            Map<Integer, XhrRequest> map = requests.get(webView);
            if (map == null) {
                map = new HashMap<Integer, XhrRequest>();
                requests.put(webView, map);
            }
            // Opening again with an id already in use replaces the earlier entry in the map.
            map.put(id, request);
        }
        // Cookies are looked up only for urls starting with "http"; other schemes send none.
        String cookie = url.startsWith("http") ? CookieManager.getInstance().getCookie(url) : null;
        // The method defaults to GET and async to true, and the view's user agent and current page
        // url are passed along.
        request.open(webView, args.optString("method", "GET"), url, args.optBoolean("async", true),
                webView.getSettings().getUserAgentString(), webView.getUrl(), cookie);
    }

    public static void setRequestHeader(WebView webView, JSONObject args) {
        XhrRequest request = find(webView, args);
        if (request != null) {
            request.setHeader(args.optString("key"), args.optString("value"));
        }
    }

    public static void overrideMimeType(WebView webView, JSONObject args) {
        XhrRequest request = find(webView, args);
        if (request != null) {
            request.parseCharset(args.optString("mimeType"));
        }
    }

    public static void send(WebView webView, JSONObject args) {
        XhrRequest request = find(webView, args);
        if (request == null) {
            return;
        }
        // isNull is true for a JSON null or a missing key, and either case gives no body.
        String data = args.isNull("data") ? null : args.optString("data");
        // A POST with a body goes through cacheOnPost; any other method, or a POST with no data,
        // is sent directly.
        if (data != null && request.request != null && "POST".equalsIgnoreCase(request.request.getMethod())) {
            request.cacheOnPost(webView, data);
        } else {
            request.send(webView);
        }
    }

    public static void abort(WebView webView, JSONObject args) {
        XhrRequest request = find(webView, args);
        if (request != null) {
            request.abort();
            // Aborting also frees the entry, so later calls with this id find nothing.
            freeXMLHttpRequestObject(webView, request.requestId);
        }
    }

    public static void freeXMLHttpRequestObject(WebView webView, int id) {
        synchronized (requests) {
            Map<Integer, XhrRequest> map = requests.get(webView);
            if (map != null) {
                map.remove(id);
                if (map.isEmpty()) {
                    requests.remove(webView);
                }
            }
        }
    }
}
