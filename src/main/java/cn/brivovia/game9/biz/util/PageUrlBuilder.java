/*
 * Builds the two kinds of page URL this code uses. The first kind is a local file URL under the
 * app's HTML directory, with query parameters taken from a map. The second kind is a URL on the
 * default API host that carries a pageId. Each build*Url overload loads its own parameter names
 * into a HashMap and hands them to buildUrl. The onceKey argument is taken by these overloads but
 * never put into the map. A ucid given in hex is turned into a decimal string before it goes into
 * the URL.
 */
package cn.brivovia.game9.biz.util;

import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.dns.ApiHost;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PageUrlBuilder {

	public static String buildUrl(String url, Map<String, String> param) {
		StringBuffer sb = new StringBuffer();
		sb.append("file://").append(BrivoViaClientApplication.getInstance().getHtmlDirPath()).append(url).append("?");
		for (Map.Entry<String, String> e : param.entrySet()) {
			sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
		}
		return sb.substring(0, sb.length() - 1);
	}

	public static String buildGameUrl(String url, String pageType, String onceKey, String a1, String a2, String a3, String gameid) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageType", pageType);
		param.put("a1", a1);
		param.put("a2", a2);
		param.put("a3", a3);
		param.put("gameId", gameid);
		return buildUrl(url, param);
	}

	public static String buildGameOptUrl(String url, String pageType, String onceKey, String a1, String a2, String a3, String gameid, String opt) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageType", pageType);
		param.put("a1", a1);
		param.put("a2", a2);
		param.put("a3", a3);
		param.put("gameId", gameid);
		param.put("opt", opt);
		return buildUrl(url, param);
	}

	public static String buildChannelUrl(String url, String pageType, String onceKey, String a1, String a2, String a3, String gameid, String channelId, String opt) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageType", pageType);
		param.put("a1", a1);
		param.put("a2", a2);
		param.put("a3", a3);
		param.put("gameId", gameid);
		param.put("chid", channelId);
		param.put("opt", opt);
		return buildUrl(url, param);
	}

	public static String buildUserUrl(String url, String pageType, String onceKey, String a1, String a2, String a3, String gameid, String ucid, String nickname, String opt) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageType", pageType);
		param.put("a1", a1);
		param.put("a2", a2);
		param.put("a3", a3);
		param.put("gameId", gameid);
		param.put("ucid", convertUcid(ucid));
		// A nickname is added only when there is also a ucid. It is the only value that gets
		// URL-encoded.
		if (!TextUtils.isEmpty(ucid) && !TextUtils.isEmpty(nickname)) {
			param.put("nickName", URLEncoder.encode(nickname));
		}
		param.put("opt", opt);
		return buildUrl(url, param);
	}

	public static String buildSceneUrl(String url, String pageType, String onceKey, String a1, String a2, String a3, String sceneId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageType", pageType);
		param.put("a1", a1);
		param.put("a2", a2);
		param.put("a3", a3);
		param.put("sceneId", sceneId);
		return buildUrl(url, param);
	}

	public static String buildSceneUserUrl(String url, String pageType, String onceKey, String a1, String a2, String a3, String sceneId, String ucid, String opt) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageType", pageType);
		param.put("a1", a1);
		param.put("a2", a2);
		param.put("a3", a3);
		param.put("sceneId", sceneId);
		ucid = convertUcid(ucid);
		param.put("ucid", ucid);
		param.put("opt", opt);
		return buildUrl(url, param);
	}

	public static String buildArticleUrl(String url, String pageType, String onceKey, String a1, String a2, String a3, String id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageType", pageType);
		param.put("a1", a1);
		param.put("a2", a2);
		param.put("a3", a3);
		param.put("articleId", id);
		return buildUrl(url, param);
	}

	public static String buildPageUrl(String path, String pageId){
		// The default host is followed directly by the path, so the path supplies any separating
		// slash itself.
		StringBuffer buffer = new StringBuffer(ApiHost.getInstance().getDefaultHost());
		buffer.append(path).append("?pageId=").append(pageId);
		return buffer.toString();
	}
	
	public static String buildPageUrlWithParam(String path, String pageId, String param){
		StringBuffer buffer = new StringBuffer(ApiHost.getInstance().getDefaultHost());
		// The param string is appended as given after "&". It should already be in "k=v" form.
		buffer.append(path).append("?pageId=").append(pageId).append("&").append(param);
		return buffer.toString();
	}
	
	/**
	 * Reads ucid as hexadecimal and returns it in decimal, so "ff" becomes "255". A zero or
	 * negative value is logged and gives "", and so does empty input. Text that is not hex throws
	 * NumberFormatException, which passes up to the buildUserUrl or buildSceneUserUrl call.
	 */
	private static String convertUcid(String ucid) {
		String result = "";
		if (!TextUtils.isEmpty(ucid)) {
			long ucidL = Long.parseLong(ucid, 16); // NumberFormatException
			if (ucidL > 0L) {
				result = String.valueOf(ucidL);
			} else {
				Logger.warn("%s Ucid need to be a positive number. The ucid is %d", "PullUp#", ucidL);
			}
		}
		return result;
	}
	
}
