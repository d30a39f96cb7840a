/*
 * Decides whether an http URL opened in the client maps to a local screen and, if so, opens it. A
 * lazily created singleton keeps the current UrlRules. They are built at construction from the
 * flex config value url_direct_rule, or from the built-in defaults when that does not parse. They
 * are replaced later on a pool thread when a flex-parameter change event carries a new
 * url_direct_rule. handleUrl is the entry point: it matches the URL against the rule lists in a
 * fixed order into a UrlMatchResult of type 1 to 6 plus one captured parameter, and dispatchAction
 * turns that into a launched page, a posted download event or a stat record.
 */
package cn.brivovia.game9.biz.download;

import android.net.Uri;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.webpage.SpecialPageFragment;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.flex.FlexConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlDirectManager implements MessageListener {

	private static UrlDirectManager instance = null;

	/**
	 * While null, every match method returns null, so no URL is handled.
	 */
	private UrlRules rules = null;

	/**
	 * Registers for flex-parameter changes so later rule updates arrive through onMessage, then
	 * parses the stored rules synchronously on the calling thread.
	 */
	private UrlDirectManager() {
		BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.FLEX_PARAM_CHANGES, this);
		loadRules(FlexConfig.getString2("url_direct_rule"));
	}

	private static UrlDirectManager getInstance() {
		if (instance == null) {
			instance = new UrlDirectManager();
		}
		return instance;
	}
	
	/**
	 * A null, unparsable or failing string falls back to buildDefaultRules, but any valid JSON
	 * object is accepted as is: "{}" yields rules whose lists are all null and which therefore
	 * match nothing.
	 */
	public void loadRules(String str) {
		try {
		    UrlRules structuredRules = UrlRules.fromJsonString(str);
			if (structuredRules == null) {
				structuredRules = buildDefaultRules();
			}
			setRules(structuredRules);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Unlike loadRules, a parse failure here keeps the previous rules instead of restoring the
	 * defaults.
	 */
	private final void scheduleUpdate(final String rulesJson) {
	    ThreadPools.runOnPool(new RuleUpdateTask(this, rulesJson));
	}
	
	void setRules(UrlRules rules) {
	    this.rules = rules;
	}
	
	/**
	 * Each match method reads one list from the current rules and tags a hit with a fixed code
	 * (detail 1, news 2, download 3, gift 4, special 5, gift list 6), which dispatchAction
	 * switches on.
	 */
	private UrlMatchResult matchDetail(CharSequence url) {
		List<Pattern> patterns = null;
		if (rules != null) {
			patterns = rules.detailPatterns;
		}
		return matchPatterns(patterns, url, 1);
	}

	private UrlMatchResult matchNews(CharSequence url) {
		List<Pattern> patterns = null;
		if (rules != null) {
			patterns = rules.newsPatterns;
		}
		return matchPatterns(patterns, url, 2);
	}

	private UrlMatchResult matchDownload(CharSequence url) {
		List<Pattern> patterns = null;
		if (rules != null) {
			patterns = rules.downloadPatterns;
		}
		return matchPatterns(patterns, url, 3);
	}

	private UrlMatchResult matchGift(CharSequence url) {
		List<Pattern> patterns = null;
		if (rules != null) {
			patterns = rules.giftPatterns;
		}
		return matchPatterns(patterns, url, 4);
	}
	
	private UrlMatchResult matchGiftList(CharSequence url) {
		List<Pattern> patterns = null;
		if (rules != null) {
			patterns = rules.giftListPatterns;
		}
		return matchPatterns(patterns, url, 6);
	}

	private UrlMatchResult matchSpecial(CharSequence url) {
		List<Pattern> patterns = null;
		if (rules != null) {
			patterns = rules.specialPatterns;
		}
		return matchPatterns(patterns, url, 5);
	}

	/**
	 * Returns on the first pattern, in list order, for which find() succeeds, so a pattern without
	 * ^ and $ anchors can match anywhere in the URL. Only group 1 is kept: for the path
	 * /game/down_123_45.html the second default download pattern gives param "123" with type 3 and
	 * drops the 45. A pattern with no groups leaves param null, and an exception counts as no
	 * match.
	 */
	private UrlMatchResult matchPatterns(List<Pattern> patterns, CharSequence url, int type) {
		if ((patterns == null) || (url == null)) {
			return null;
		}
		try {
			for (Pattern p : patterns) {
				Matcher m = p.matcher(url);
				if (m.find()) {
					UrlMatchResult result = new UrlMatchResult();
					if (m.groupCount() > 0) { // 第0组是整个匹配，第1组是第一个括号。
						result.param = m.group(1);
					}
					result.type = type;
					return result;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return null;
	}

	/**
	 * A URL matching several lists is classified by the first kind tried: detail, news, download,
	 * gift, gift list, then special, so gift list (type 6) is tried before special (type 5).
	 */
	private static UrlMatchResult matchUrl(String url) {
		if (url == null) {
			return null;
		}
		UrlDirectManager self = getInstance();
		UrlMatchResult result = self.matchDetail(url);
		if (UrlMatchResult.isValid(result)) {
			return result;
		} else if (UrlMatchResult.isValid((result = self.matchNews(url)))) {
			return result;
		} else if (UrlMatchResult.isValid((result = self.matchDownload(url)))) {
			return result;
		} else if (UrlMatchResult.isValid((result = self.matchGift(url)))) {
			return result;
		} else if (UrlMatchResult.isValid((result = self.matchGiftList(url)))) {
			return result;
		} else if (UrlMatchResult.isValid((result = self.matchSpecial(url)))) {
			return result;
		}
		return null;
	}

	private static UrlMatchResult matchDownloadUrl(String url) {
		if (url == null) {
			return null;
		}
		UrlDirectManager self = getInstance();
		UrlMatchResult result = self.matchDownload(url);
		return result;
	}

	/**
	 * 通知客户端，当前有人通过本地或远程方式希望直接访问本地的页面。如果客户端认识这些远程URL到本地URL的映射关系，
	 * 则客户端返回true，否则，客户端返回false。
	 * @param url 要访问的URL
	 * @param referer 来源URL
	 * @return 客户端是否处理了该URL的直接访问。
	 */
	public static boolean handleUrl(String url, String referer) {
		// The prefix test admits http and https targets alike.
		if ((url == null) || (!url.startsWith("http"))) {
			return false;
	    }
		// A query parameter noHandle=true lets a link opt out; any other value, or none,
		// continues.
		String noHandle = IoUtils.getString(GameUtil.parseQueryParams(url, false), "noHandle");
		Logger.debug("UrlManager#noHandle=" + ("true".equals(noHandle)) + " , url=" + url);
		if (("true".equals(noHandle))) {
			return false;
		}
		// With no referer or a non-http one, all rule kinds are matched and dispatched locally; a
		// referer on the own site only tries the download list and posts the remote download
		// event; any other referer, including an https one, returns false.
		if (referer == null || !referer.startsWith("http")) {
			return dispatchAction(matchUrl(url));
		} else if (isOwnSiteHost(referer)) {
			UrlMatchResult matchResult = matchDownloadUrl(url);
			if (UrlMatchResult.isValid(matchResult)) {
				BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, matchResult.param, 3);
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断该URL是否为本站域名的链接。该函数的目的是判断referer字段是否有效。
	 * @param url 待判断的URL
	 * @return 是否为本站域名或其子域名下的http URL.
	 */
	private static boolean isOwnSiteHost(String url) {
		if (url == null) {
			return false;
		}
		try {
			Uri uri = Uri.parse(url);
			final String host = uri.getHost();
			final String scheme = uri.getScheme();
			// Only the exact http scheme passes; https or a missing scheme returns false.
			if ((scheme == null) || (!scheme.equals("http"))) {
				return false;
			}
	    	if (host == null) {
	    		return false;
	    	} else if (host.equalsIgnoreCase("portal.example")) {
		    	return true;
	    	} else if (host.toLowerCase().endsWith(".portal.example")) {
		    	return true;
	    	}
		} catch (Exception e) {
			Logger.error(e);
		}
		return false;
	}
	
	/**
	 * 派发新闻/游戏详情/礼包详情/专题页面。
	 * @param result UrlMatchResult结构体，标识一个URL的匹配结果。"条件分发"的结果。
	 * @return This UrlMatchResult has been dispatched to the specific component.
	 */
	private static boolean dispatchAction(UrlMatchResult result) {
		if (!UrlMatchResult.isValid(result)) {
			return false;
		}
		BrivoViaClientApplication context = BrivoViaClientApplication.getInstance();
		// Type 1 opens nothing yet returns true, so handleUrl reports the URL handled after only
		// recording a stat.
		if (result.type == 1) { // 游戏详情页面，只做统计。
			StatManager.getInstance().addStat("detail_game`wl`" + result.param + "`");
			return true;
		} else if (result.type == 2){ // 新闻详情页面。
			// Builds a local HTML page URL under the app's HTML directory with the parameter as
			// query value, resolves it through the URL mapping and launches it as a sub-activity;
			// gift detail and special pages follow the same shape with other paths, query names
			// and launch codes.
			String rurl = "file://" + context.getHtmlDirPath() + "/article/detail.html?id=" + result.param;
			String oUrl = context.getUrlMapping().resolve(rurl);
			ActivityLauncher.launchSubActivityWithExtra(context, 1024, "url", oUrl);

			// Stat keys take the form kind`wl`param`, e.g. detail_news`wl`42` for parameter 42.
			StatManager.getInstance().addStat("detail_news`wl`" + result.param + "`");
			return true;
		} else if (result.type == 3) { // 直接下载。
			context.getEventCenter().post(EventType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, result.param, 3);
			return true;
		} else if (result.type == 4) { // 礼包详情页面。
			// An empty or null param, as from the group-less default pattern for the bare ka
			// subdomain, opens the gift page on tab index 1 instead of a detail page.
			if (TextUtils.isEmpty(result.param)) {
				JSONObject params = new JSONObject();
				IoUtils.put(params, "tabIndex", Integer.valueOf(1));
				GameUtil.switchToPage("gift", params, (String) null);
			} else {
				String rurl = "file://" + context.getHtmlDirPath() + "/gift/detail.html?sceneId=" + result.param;
				String oUrl = context.getUrlMapping().resolve(rurl);
				ActivityLauncher.launchSubActivityWithExtra(context, 1024, "url", oUrl);

				StatManager.getInstance().addStat("detail_gift`wl`" + result.param + "`");
			}
			return true;
		} else if (result.type == 5){ // 专题页面。
			String rurl = "file://" + context.getHtmlDirPath() + "/album/detail.html?columnId=" + result.param;
			String oUrl = context.getUrlMapping().resolve(rurl);
			ActivityLauncher.launchSubActivityWithExtra(context, 1007, "url", oUrl);

			StatManager.getInstance().addStat("detail_topic`wl`" + result.param + "`");
			return true;
		} else if (result.type == 6) { // 礼包列表页面。
			// Opens the game_article tab page at /gift/list.html with the parameter as gameId; the
			// stat uses the same detail_gift key as gift details.
			JSONObject params = new JSONObject();
			IoUtils.put(params, "gameId", (Object) result.param);
			GameUtil.switchToTabPage("game_article", 0, "/gift/list.html", params);
			StatManager.getInstance().addStat("detail_gift`wl`" + result.param + "`");
			return true;
		}
		return false;
	}
	
	/**
	 * Each capturing group becomes the dispatched parameter; if anything throws, the error is
	 * logged and the rules built so far are returned with later lists null.
	 */
	private static UrlRules buildDefaultRules() {		
		UrlRules rules = new UrlRules();

		try {
			Pattern p;
			
			// 游戏详情页面
			p = Pattern.compile("^http://(?:[\\w-]+\\.)?portal\\.example/game/detail_(\\d+)\\.html.*$");
			rules.detailPatterns = new ArrayList<Pattern>(1);
			rules.detailPatterns.add(p);

	    	// 新闻详情页面
			p = Pattern.compile("^http://(?:[\\w-]+\\.)?portal\\.example/news/(\\d+)\\.html.*$");
			rules.newsPatterns = new ArrayList<Pattern>(1);
			rules.newsPatterns.add(p);

			// 下载页面
			rules.downloadPatterns = new ArrayList<Pattern>(3);
			p = Pattern.compile("^http://(?:[\\w-]+\\.)?portal\\.example/game/downs_(\\d+)_2\\.html.*$");
			rules.downloadPatterns.add(p);
			p = Pattern.compile("^http://(?:[\\w-]+\\.)?portal\\.example/game/down_(\\d+)_(\\d+)\\.html.*$");
			rules.downloadPatterns.add(p);
			// The [^/]* prefix may span several labels, so this also catches deeper subdomains the
			// two patterns above reject, for both down_ and downs_ with any second number.
			p = Pattern.compile("^http://[^/]*\\.portal\\.example/game/downs?_(\\d+)_(\\d+)\\.html.*$");
			rules.downloadPatterns.add(p);

			// 礼包详情页面
			rules.giftPatterns = new ArrayList<Pattern>(2);
			rules.giftPatterns.add(Pattern.compile("^http://(?:[\\w-]+\\.)?portal\\.example/personal/(\\d+)\\.html.*$"));
			rules.giftPatterns.add(Pattern.compile("^http://ka\\.portal\\.example/?$"));

			// 礼包列表页面
			rules.giftListPatterns = new ArrayList<Pattern>(1);
			rules.giftListPatterns.add(Pattern.compile("^http://ka\\.portal\\.example/game/(\\d+)_-5_1\\.html.*$"));
			
			// 专题页面
			rules.specialPatterns = new ArrayList<Pattern>(1);
			// Requires a colmid query parameter, with other key=value pairs allowed before or
			// after it: ?a=b&colmid=7 gives 7.
			p = Pattern.compile("^http://(?:[\\w-]+\\.)?portal\\.example/page/android/quality/special\\.html\\?(?:.+=.+&)*colmid=(\\d+)(?:&.+=.+)*$");
			rules.specialPatterns.add(p);
		} catch (Exception e) {
			Logger.error(e);
		}
		return rules;
	}

	@Override
	public void onMessage(Message2 msg) {
		// The payload is parsed as a JSON object; text that is not valid JSON is ignored without
		// logging, and only a change that includes url_direct_rule triggers a re-parse.
		if (EventType.FLEX_PARAM_CHANGES == msg.type) {
			final String content = String.valueOf(msg.payload);
			try {
			    JSONObject flexParams = new JSONObject(content);
			    if (flexParams.has("url_direct_rule")) {
			        scheduleUpdate(flexParams.getString("url_direct_rule"));
			    }
			} catch (JSONException ex) {}
		}
	}
}
