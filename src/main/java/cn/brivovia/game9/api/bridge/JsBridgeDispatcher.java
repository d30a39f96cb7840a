/*
 * Routes JSON calls from the page to static native methods by reflection, and sends results and
 * events back by loading javascript: URLs. A call names a bridge alias, which classNames maps to a
 * class, and a method taking (WebView) or (WebView, JSONObject); classes and methods are cached
 * after their first lookup. Replies go through JSBridge.onCallback with a callbackId, and pushed
 * notifications go through JSBridge.onEvent with an event name. Every script string ends in
 * evaluateJs, which loads it directly on the main thread and posts it from any other thread.
 */
package cn.brivovia.game9.api.bridge;

import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsBridgeDispatcher {

	/**
	 * These are the only aliases a call may use as its class; any other alias makes Class.forName
	 * fail, and the call takes the error path in invoke.
	 */
	private static final HashMap classNames = new HashMap(2);
	private static final HashMap loadedClasses = new HashMap();
	/**
	 * Keyed by method name alone, not by class, so the signature chosen on the first lookup is
	 * reused afterwards.
	 */
	private static final HashMap loadedMethods = new HashMap();

	static {
		classNames.put("BrivoViaClient", "cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge");
		classNames.put("XMLHttpRequest", "cn.brivovia.game9.api.bridge.xhr.XMLHttpRequestDispatcher");
	}

	/**
	 * Accepts one call object or an array of them. An array returns a JSON array of the per-call
	 * string results in the same order; empty, non-JSON or unparsable input returns an empty
	 * string.
	 */
	public static String handleMessage(WebView view, String jsonStr) {
		if (!"".equals(jsonStr)) {
			try {
				Object json = new JSONTokener(jsonStr).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObj = (JSONObject) json;
					return invoke(view, new JsBridgeCall(jsonObj));
				} else if (json instanceof JSONArray) {
					JSONArray jsonArr = (JSONArray) json;
					int len = jsonArr.length();
					JSONArray ret = new JSONArray();
					for (int i = 0; i < len; i++) {
						// A non-object element throws JSONException, which abandons the whole
						// batch and returns an empty string.
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						ret.put(i, invoke(view, new JsBridgeCall(jsonObj)));
					}
					return ret.toString();
				} else {
					return "";
				}
			} catch (JSONException e) {
				Logger.error("%s call native error, jsonStr: %s, error:%s", "JSBridge#", jsonStr, e);
			}
		}
		return "";
	}

	private static String invoke(WebView view, JsBridgeCall call) {
		String ret = "";
		try {
			String clzName = call.getClazz();
			Class clz = (Class) loadedClasses.get(clzName);
			if (clz == null) {
				clz = Class.forName((String) classNames.get(clzName));
				loadedClasses.put(clzName, clz);
			}
			String methodName = call.getMethod();
			Method method = (Method) loadedMethods.get(methodName);
			Logger.debug("%s callNative: %s.%s, method: %s, Args: %s", "JSBridge#", clzName, methodName, method, call.getArgs());
			if (method == null) {
				// Whether args is present decides which signature is looked up: (WebView,
				// JSONObject) with args, (WebView) without.
				if (call.getArgs() != null) {
					method = clz.getMethod(methodName, new Class[] { android.webkit.WebView.class, org.json.JSONObject.class });
				} else {
					method = clz.getMethod(methodName, new Class[] { android.webkit.WebView.class });
				}
				loadedMethods.put(methodName, method);
			}
			// Invoked with a null receiver, so bridge methods must be static and return a String
			// or null.
			if ((method.getParameterTypes()).length == 2) {
				ret = (String) method.invoke(null, new Object[] { view, call.getArgs() });
			} else {
				ret = (String) method.invoke(null, new Object[] { view });
			}
			if (ret == null) {
				ret = "";
			}
		} catch (Exception e) {
			Logger.error("%s JS call %s::%s, error:%s", "JSBridge#", call.getClazz(), call.getMethod(), e);
			// On failure the call returns its callbackId, or an empty string. If an id exists, the
			// page is also told through onCallback with a NotFoundException result.
			if (call.getArgs() != null) {
				String callbackId = IoUtils.getString(call.getArgs(), "callbackId", "");
				ret = callbackId;
				if (!TextUtils.isEmpty(callbackId)) {
					JSONObject resultJson = BrivoViaClientJSBridge.genCallbackJson(false, "NotFoundException", "{}");
					Logger.debug("%s callbackJS callbackId %s %s ", "JSBridge#", callbackId, resultJson);
					sendCallback((BrowserTab) view, callbackId, resultJson);
				}
			} else {
				ret = "";
			}
		}
		return ret;
	}

	/**
	 * Keeps integer ids as bare JS numbers and quotes anything else as a JS string literal, for
	 * example 42 stays 42 while abc becomes "abc"; null yields the word null.
	 */
	private static String toJsCallbackId(String callbackId) {
		if (callbackId == null || callbackId.matches("-?\\d+")) {
			return String.valueOf(callbackId);
		}
		return JSONObject.quote(callbackId);
	}

	public static void sendCallbackRaw(BrowserTab webView, String callbackId, String resultRawStr) {
		// resultRawStr is inserted unescaped, so it must already be a valid JS expression such as
		// JSON text.
		StringBuilder sb = IoUtils.newStringBuilder().append("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(").append(toJsCallbackId(callbackId)).append(',').append(resultRawStr).append(')');
		evaluateJs(webView, sb.toString());
	}

	public static void callJsFunction(BrowserTab webView, String methodName, String jsonParams) {
		StringBuilder sb = IoUtils.newStringBuilder().append(methodName).append('(');
		if (jsonParams != null) {
			sb.append(jsonParams);
		}
		sb.append(')');
		evaluateJs(webView, sb.toString());
	}

	public static void evaluateJs(BrowserTab webView, String js) {
		if (webView == null) {
			return;
		}
		final String url = "javascript:" + js;

		Logger.debug("%s callNative callback callJS %s", "JSBridge#", url);
		// WebView.loadUrl belongs on the UI thread; on any other thread the load is wrapped in
		// LoadUrlTask and handed to ThreadPools.post.
		final boolean onMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
		if (onMainThread) {
			webView.loadUrl(url);
		} else {
			ThreadPools.post(new LoadUrlTask(webView, url));
		}
	}

	public static void sendCallback(BrowserTab webView, String callbackId, JSONObject resultJson) {
		StringBuilder sb = IoUtils.newStringBuilder().append("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(").append(toJsCallbackId(callbackId)).append(',').append(resultJson.toString()).append(')');
		evaluateJs(webView, sb.toString());
	}

	public static void notifyPackageStateChanged(BrowserTab webView, int gameId, String pkgName, String state, String data) {
		try {
			JSONObject json = new JSONObject();
			json.put("gameId", gameId);
			json.put("pkgName", pkgName);
			json.put("state", state);
			json.put("data", data);

			StringBuilder sb = IoUtils.newStringBuilder().append("if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('").append("package_state_changed");
			sb.append("', ").append(json).append(')');
			evaluateJs(webView, sb.toString());
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void fireEvent(BrowserTab webView, String callbackEvent, String json) {
		if (webView != null) {
			Logger.debug("%s webview: %s, callbackEvent: %s, json: %s", "JSBridge#", webView.hashCode(), callbackEvent, json);
			// The tab's bridge object for this event is concatenated as the third onEvent
			// argument, so its string form must be valid JS.
			Object mainBrowser = webView.getBridgeObject(callbackEvent);
			if (TextUtils.isEmpty(json)) {
				// Empty or null json sends an empty object, so the handler always gets a payload.
				evaluateJs(webView, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + callbackEvent + "', {}, " + mainBrowser + ")");
			} else {
				evaluateJs(webView, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + callbackEvent + "'," + json + "," + mainBrowser + ")");
			}
		}
	}

	/**
	 * 页面拉到底部
	 */
	public static void notifyPageScrollBottom(BrowserTab webView) {
		fireEvent(webView, "page_scroll_bottom", null);
	}

	/**
	 * 配置变化
	 */
	public static void notifyConfigChanged(BrowserTab webView, String json) {
		fireEvent(webView, "config_changed", json);
	}

	/**
	 * 礼包状态变化
	 */
	public static void notifyGiftStateChanged(BrowserTab webView, String json) {
		fireEvent(webView, "gift_state_changed", json);
	}

	/**
	 * 游戏的预约状态变化
	 */
	public static void notifyFollowStateChanged(BrowserTab webView, String json) {
		fireEvent(webView, "follow_state_changed", json);
	}

	/**
	 * Sends a payload such as {"visible":true}.
	 */
	public static void notifyVisibleChanged(BrowserTab webView, boolean visible) {
		JSONObject json = new JSONObject();
		IoUtils.put(json, "visible", visible);
		fireEvent(webView, "webview_visible_changed", json.toString());
	}
}
