/*
 * Builds the Request objects the app sends, with one static factory per endpoint. Each method
 * constructs a Request with a fixed type number, usually sets a request path, sets caching through
 * setCacheTime, setMemoryCacheEnabled and setDataCacheEnabled, and copies its arguments into named
 * parameters with put. Nothing is sent here; callers pass the returned Request on. A few methods
 * read device data through the application singleton, and several /combine methods wrap a
 * CombineRequestInfo from RequestBuilder under a single parameter.
 */
package cn.brivovia.game9.net.request;

import android.os.Build;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.gift.SyncGiftBookRequest;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.RequestBuilder;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.CombineRequestInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.operation.AutocompleteParams;
import cn.brivovia.game9.net.operation.ClientUpgradeOperation;
import cn.brivovia.game9.net.operation.CommentResultCodes;
import cn.brivovia.game9.net.operation.GameIdParams;
import cn.brivovia.game9.net.operation.GameRequestKeys;
import cn.brivovia.game9.net.operation.GameSubscribeHandler;
import cn.brivovia.game9.net.operation.HtmlTemplateOperation;
import cn.brivovia.game9.net.operation.SplashUpdateParams;
import cn.brivovia.game9.net.operation.SubmitReportOperation;

import java.util.ArrayList;

/**
 * Holds no fields; every method returns a newly constructed Request.
 */
public final class RequestFactory {

	/**
	 * Enables both a cache time of 300 and the memory cache; the integer argument is sent under
	 * GameIdParams.type.
	 */
	public static Request createGameIdRequest(String pkgName, int number) {
		final Request request = new Request(1401);
		request.setRequestPath("/api/game.basic.getGameIdForPkg");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(GameIdParams.pkgName, pkgName);
		request.put(GameIdParams.type, number);
		return request;
	}

	/**
	 * Sets a cache time but leaves the memory cache flag at the Request default, unlike
	 * createGameIdRequest.
	 */
	public static Request createUpdatableAppsRequest(String str) {
		final Request request = new Request(1201);
		request.setRequestPath("/api/game.basic.getUpdatableApps");
		request.setCacheTime(300);
		request.put("gameUpdateInfos", str);
		return request;
	}

	/**
	 * The two strings go under the API-version key and the version-code key, in that order, so
	 * swapping them at the call site sends each value under the wrong key.
	 */
	public static Request createUpgradeRequest(String str, String str2) {
		final Request request = new Request(1501);
		request.setRequestPath("/upgrade.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(ClientUpgradeOperation.KEY_API_VERSION, str);
		request.put(ClientUpgradeOperation.KEY_VERSION_CODE, str2);
		return request;
	}

	/**
	 * Touches no cache settings, so the request keeps Request's defaults; the whole argument
	 * travels as one "body" parameter.
	 */
	public static Request createNoticeListRequest(String str) {
		final Request request = new Request(1601);
		request.setRequestPath("/tclient/getnoticelist.html");
		request.put("body", str);
		return request;
	}

	public static Request createSplashUpdateRequest(String splashList) {
		final Request request = new Request(1701);
		request.setRequestPath("/tclient/splashupdate.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(SplashUpdateParams.params, splashList);
		return request;
	}

	/**
	 * Switches the memory cache off explicitly and leaves the data cache flag untouched. All five
	 * values are strings, score included, and are sent under CommentResultCodes keys.
	 */
	public static Request createAddCommentScoreRequest(String gameId, String score, String content, String gameVersion,
			String type) {
		final Request request = new Request(1801);
		request.setRequestPath("/api/user.comment.addCommentScore");
		request.setMemoryCacheEnabled(false);
		request.put(CommentResultCodes.gameId, gameId);
		request.put(CommentResultCodes.score, score);
		request.put(CommentResultCodes.content, content);
		request.put(CommentResultCodes.gameVersion, gameVersion);
		request.put(CommentResultCodes.type, type);
		return request;
	}

	/**
	 * Shares its path with createEvolutionReportRequest but uses a different type number; the
	 * contact argument is stored under EMAIL_KEY.
	 */
	public static Request createReportRequest(String content, String contact, String model) {
		final Request request = new Request(1901);
		request.setRequestPath("/tpl/android/tclient/evolution/other/report.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(SubmitReportOperation.CONTENT_KEY, content);
		request.put(SubmitReportOperation.EMAIL_KEY, contact);
		request.put(SubmitReportOperation.MODEL_KEY, model);
		return request;
	}

	/**
	 * The nine strings map one-to-one onto SubmitReportOperation keys, with tel and email sent
	 * separately, whereas createReportRequest has only the email slot.
	 */
	public static Request createEvolutionReportRequest(String gameId, String gameName, String gameVersion,
			String content, String model, String reportType, String uid, String tel, String email) {

		final Request request = new Request(2001);
		request.setRequestPath("/tpl/android/tclient/evolution/other/report.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(SubmitReportOperation.GAME_ID_KEY, gameId);
		request.put(SubmitReportOperation.GAME_NAME_KEY, gameName);
		request.put(SubmitReportOperation.GAME_VERSION_KEY, gameVersion);
		request.put(SubmitReportOperation.CONTENT_KEY, content);
		request.put(SubmitReportOperation.MODEL_KEY, model);
		request.put(SubmitReportOperation.REPORT_TYPE_KEY, reportType);
		request.put(SubmitReportOperation.UID_KEY, uid);
		request.put(SubmitReportOperation.TEL_KEY, tel);
		request.put(SubmitReportOperation.EMAIL_KEY, email);
		return request;
	}

	public static Request createAutocompleteRequest(String keyword) {
		final Request request = new Request(2101);
		request.setRequestPath("/autocomplete.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(AutocompleteParams.keyword, keyword);
		return request;
	}

	/**
	 * The single argument is sent under HtmlTemplateOperation.KEY_TV.
	 */
	public static Request createUpgradeTemplatesRequest(String extra) {
		final Request request = new Request(2201);
		request.setRequestPath("/upgrade_templates.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(HtmlTemplateOperation.KEY_TV, extra);
		return request;
	}

	/**
	 * Targets the same /tclient.html path as createTClientParamsRequest but with a different type
	 * number; this one takes its parameter names from GameRequestKeys constants.
	 */
	public static Request createTClientRequest(String key, String params) {
		final Request request = new Request(2301);
		request.setRequestPath("/tclient.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put(GameRequestKeys.KEY_NAME, key);
		request.put(GameRequestKeys.KEY_PARAMS, params);
		return request;
	}

	/**
	 * The int arguments are put as ints and orderBy as a string, all under literal keys.
	 */
	public static Request createGameListRequest(int columnId, int extReview, String orderBy, int page, int size) {
		final Request request = new Request(2501);
		request.setRequestPath("/api/op.ad.adm.getGameList");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put("columnId", columnId);
		request.put("extReview", extReview);
		request.put("orderBy", orderBy);
		request.put("page", page);
		request.put("size", size);
		return request;
	}

	/**
	 * Uses a cache time of 3600, longer than the 300 used by its neighbours.
	 */
	public static Request createStrategyArticleRequest(String apk) {
		final Request request = new Request(2401);
		request.setRequestPath("/api/article.strategy");
		request.setCacheTime(3600);
		request.setMemoryCacheEnabled(true);
		request.put("apk", apk);
		return request;
	}

	public static Request createDataPkgInfoRequest(String key) {
		final Request request = new Request(2601);
		request.setRequestPath("/tclient/getdatapkginfo.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put("datapkgInstallPaths", key);
		return request;
	}

	/**
	 * Sets no request path; the target travels in the "url" parameter.
	 */
	public static Request createUrlRequest(String url, String data, String page, String cache, int cacheTime) {
		final Request request = new Request(3101);
		Logger.log("URL: " + url);
		Logger.log("CACHE_TIME: " + cacheTime);
		// Caching is switched on only for a positive cacheTime. For example, 600 gives cache time
		// 600 plus memory and data caching, while 0 or a negative value leaves all three at
		// Request's defaults.
		if (cacheTime > 0) {
			request.setCacheTime(cacheTime);
			request.setMemoryCacheEnabled(true);
			request.setDataCacheEnabled(true);
		}
		request.put("url", url);
		request.put("data", data);
		request.put("page", page);
		// The argument named cache is sent under "service", and cacheTime is always sent under
		// "cache", even when it is 0.
		request.put("service", cache);
		request.put("cache", cacheTime);
		return request;
	}

	public static Request createListByPkgNameRequest(String pkgName, int page, int size) {
		final Request request = new Request(3201);
		request.setRequestPath("/api/game.search.listByPkgName");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put("pkgName", pkgName);
		request.put("page", page);
		request.put("size", size);
		return request;
	}

	/**
	 * Same path as createTClientRequest, but the parameter names are the literal strings "key" and
	 * "params".
	 */
	public static Request createTClientParamsRequest(String key, String params) {
		final Request request = new Request(3301);
		request.setRequestPath("/tclient.html");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put("key", key);
		request.put("params", params);
		return request;
	}

	/**
	 * Needs BrivoViaClientApplication.getInstance() to return the running application, because
	 * getString is called on it directly.
	 */
	public static Request createConfigListRequest(String lastTime, final String imei) {
		BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
		final Request request = new Request(3401);
		request.setRequestPath("/api/client.basic.config.list");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put("lastTime", lastTime);
		request.put("imei", imei);
		// Besides the two arguments, device data is read at call time: the MAC address through
		// GameUtil, the build string resource and the SDK level as text. uid is always the empty
		// string.
		request.put("mac_address", GameUtil.getMacAddress2(application));
		request.put("build", application.getString(R.string.build));
		request.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
		request.put("uid", "");
		return request;
	}

	/**
	 * Parameter names differ from the wire keys: localSwitch goes to "hasIMEI", type to
	 * "lastTime", ucid to "imei", gameVersion to "model", version to "systemversion" and tel to
	 * "network".
	 */
	public static Request createNetGameInfoListRequest(String gameList, int localSwitch, long type, String ucid,
			String gameVersion, int version, String tel) {
		final Request request = new Request(3501);
		request.setRequestPath("/api/game.msg.getNetGameInfoList");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.put("gameList", gameList);
		request.put("hasIMEI", localSwitch);
		request.put("lastTime", type);
		request.put("imei", ucid);
		request.put("model", gameVersion);
		request.put("systemversion", version);
		request.put("network", tel);
		return request;
	}

	/**
	 * Sends no parameters, only the path and a cache time of 300.
	 */
	public static Request createBookedUpdateListRequest() {
		final Request request = new Request(3701);
		request.setRequestPath("/api/op.ka.msg.bookedUpdateList");
		request.setCacheTime(300);
		return request;
	}

	public static Request createDredgeRequest(String sceneId) {
		final Request request = new Request(3801);
		request.setRequestPath("/api/op.ka.activity.dredge");
		request.put("sceneId", sceneId);
		return request;
	}

	/**
	 * userId is sent under the key "content", not under a user key.
	 */
	public static Request createRegisterRequest(String sceneId, String userId, String imei) {
		final Request request = new Request(3901);
		request.setRequestPath("/api/op.ka.activity.register");
		request.put("sceneId", sceneId);
		request.put("content", userId);
		request.put("imei", imei);
		return request;
	}

	/**
	 * In this method and in createGetActivityRequest and createCancelActivityRequest, the argument
	 * named gameId is sent under "imei".
	 */
	public static Request createSubscribeRequest(String sceneId, String gameId) {
		final Request request = new Request(4001);
		request.setRequestPath("/api/op.ka.activity.subscribe");
		request.put("sceneId", sceneId);
		request.put("imei", gameId);
		return request;
	}

	public static Request createGetActivityRequest(String sceneId, String gameId) {
		final Request request = new Request(4101);
		request.setRequestPath("/api/op.ka.activity.get");
		request.put("sceneId", sceneId);
		request.put("imei", gameId);
		return request;
	}

	/**
	 * Both list requests switch memory and data caching off explicitly instead of relying on
	 * defaults.
	 */
	public static Request createGotListRequest() {
		final Request request = new Request(5201);
		request.setRequestPath("/api/op.ka.basic.listGot");
		request.setMemoryCacheEnabled(false);
		request.setDataCacheEnabled(false);
		return request;
	}

	public static Request createBookedListRequest(int version) {
		final Request request = new Request(5301);
		request.setRequestPath("/api/op.ka.basic.listBooked");
		// The int argument goes under SyncGiftBookRequest.syncTypeKey.
		request.put(SyncGiftBookRequest.syncTypeKey, version);
		request.setMemoryCacheEnabled(false);
		request.setDataCacheEnabled(false);
		return request;
	}

	public static Request createCancelActivityRequest(String sceneId, String gameId) {
		final Request request = new Request(4201);
		request.setRequestPath("/api/op.ka.activity.cancel");
		// The key is the plural "sceneIds", unlike the other activity requests, which use
		// "sceneId".
		request.put("sceneIds", sceneId);
		request.put("imei", gameId);
		return request;
	}

	/**
	 * All three cache settings are on with 300, and lastTime is the only parameter.
	 */
	public static Request createIncrCountRequest(String lastTime) {
		final Request request = new Request(5101);
		request.setRequestPath("/api/op.ka.basic.getIncrCount");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.setDataCacheEnabled(true);
		request.put("lastTime", lastTime);
		return request;
	}

	/**
	 * systemVersion is the fixed string "3"; apiLevel is Build.VERSION.SDK_INT as text, for
	 * example "21" on an API 21 device.
	 */
	public static Request createStatLogRequest(String statLogData, String statLogIds) {
		final Request request = new Request(5401);
		request.setRequestPath("/api/client.log.stat");
		request.put("business_stat_data", statLogData);
		request.put("business_stat_ids", statLogIds);
		request.put("systemVersion", "3");
		request.put("apiLevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
		return request;
	}

	/**
	 * Reads IMEI, subscriber id and MAC address through GameUtil when the request is built, so the
	 * values reflect the device at that moment.
	 */
	public static Request createDebugLogRequest(String debugLogData, String debugLogIds) {
		BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
		final Request request = new Request(5501);
		request.setRequestPath("/api/client.log.debug");
		request.put("debug_log_data", debugLogData);
		request.put("debug_log_ids", debugLogIds);
		request.put("imei", GameUtil.getImei(application));
		request.put("imsi", GameUtil.getSubscriberId2(application));
		request.put("macAddress", GameUtil.getMacAddress2(application));
		request.put("systemVersion", "3");
		request.put("apiLevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
		// ucid, bindUserId and bindUserType are always sent as empty strings.
		request.put("ucid", "");
		request.put("bindUserId", "");
		request.put("bindUserType", "");
		request.put("build", application.getString(R.string.build));
		return request;
	}

	/**
	 * createCombineCacheRequest, createCombineDefaultRequest and createCombineCachedRequest all
	 * target /combine with both caches on and no parameters; they differ only in type number and
	 * cache time (3600, 600, 300).
	 */
	public static Request createCombineCacheRequest() {
		final Request request = new Request(2102);
		request.setRequestPath("/combine");
		request.setCacheTime(3600);
		request.setMemoryCacheEnabled(true);
		request.setDataCacheEnabled(true);
		return request;
	}

	public static Request createCombineDefaultRequest() {
		final Request request = new Request(6001);
		request.setRequestPath("/combine");
		request.setCacheTime(600);
		request.setMemoryCacheEnabled(true);
		request.setDataCacheEnabled(true);
		return request;
	}

	/**
	 * The six path factories differ only in type number (6101, 6201, 6301, 6302, 6401, 6501). The
	 * caller supplies the whole path, and no cache flags or parameters are set.
	 */
	public static Request createPathRequest(String path) {
		final Request request = new Request(6101);
		request.setRequestPath(path);
		return request;
	}

	public static Request createSecondPathRequest(String path) {
		final Request request = new Request(6201);
		request.setRequestPath(path);
		return request;
	}

	public static Request createThirdPathRequest(String path) {
		final Request request = new Request(6301);
		request.setRequestPath(path);
		return request;
	}

	public static Request createFourthPathRequest(String path) {
		final Request request = new Request(6302);
		request.setRequestPath(path);
		return request;
	}

	public static Request createFifthPathRequest(String path) {
		final Request request = new Request(6401);
		request.setRequestPath(path);
		return request;
	}

	public static Request createSixthPathRequest(String path) {
		final Request request = new Request(6501);
		request.setRequestPath(path);
		return request;
	}
	
	/**
	 * Turns both caches off; the URL to shorten goes under "originalUrl".
	 */
	public static Request createShortUrlRequest(String url) {
		Request request = new Request(6601);
		request.setRequestPath("/api/client.basic.getShortUrl");
		request.setMemoryCacheEnabled(false);
		request.setDataCacheEnabled(false);
		request.put("originalUrl", url);
		return request;
	}

	/**
	 * A null typeId leaves the parameter out entirely; a non-null one is unboxed and sent as an
	 * int. Both caches are off in either case.
	 */
	public static Request createFollowMsgListRequest(Integer typeId) {
		Request request = new Request(7005);
		request.setRequestPath("/api/game.msg.getFollowMsgList");
		if (typeId != null) {
			request.put("typeId", (int) (typeId));
		}
		request.setMemoryCacheEnabled(false);
		request.setDataCacheEnabled(false);
		return request;
	}

	/**
	 * Follow and unfollow use the same "gameIds" key; the string is passed through unchanged.
	 */
	public static Request createFollowGameRequest(String gameIds) {
		Request request = new Request(7000);
		request.setRequestPath("/api/user.follow.followGame");
		request.put("gameIds", gameIds);
		return request;
	}

	public static Request createUnfollowGameRequest(String gameIds) {
		Request request = new Request(7001);
		request.setRequestPath("/api/user.follow.unFollowGame");
		request.put("gameIds", gameIds);
		return request;
	}

	public static Request createFollowListRequest() {
		Request request = new Request(7002);
		request.setRequestPath("/api/user.follow.getFollowList");
		return request;
	}

	/**
	 * lastTime is sent as a long with no cache settings.
	 */
	public static Request createFollowOperationListRequest(long lastTime) {
		Request request = new Request(7003);
		request.setRequestPath("/api/user.follow.getFollowOperationList");
		request.put("lastTime", lastTime);
		return request;
	}

	/**
	 * 创建综合接口请求，带缓存
	 */
	public static Request createCombineCachedRequest() {
		Request request = new Request(10005);
		request.setRequestPath("/combine");
		request.setDataCacheEnabled(true);
		request.setMemoryCacheEnabled(true);
		request.setCacheTime(300);
		return request;
	}

    /**
     * 创建综合接口请求，带缓存
     */
    public static Request createCombineGidRequest(String id) {
        // Matches createCombineDefaultRequest's cache time of 600 and both cache flags, but uses
        // type 7101 and adds a "gid" parameter.
        Request request = new Request(7101);
        request.setRequestPath("/combine");
        request.put("gid", id);
        request.setCacheTime(600);
        request.setMemoryCacheEnabled(true);
        request.setDataCacheEnabled(true);
        return request;
    }

	/**
	 * Sets no request path; the request carries only its type number plus sid and timeout.
	 */
	public static Request createSessionRequest(String sid, int timeout) {
		Request request = new Request(10001);
		request.put("sid", sid);
		request.put("timeout", timeout);
		return request;
	}

	/**
	 * Carries nothing but its type number: no path, no parameters, no cache settings. The same
	 * holds for the other createEmptyRequest methods.
	 */
	public static Request createEmptyRequest10003() {
		Request request = new Request(10003);
		return request;
	}

	/**
	 * pushPassword is sent under "nt" and ucid as an int; both caches are off.
	 */
	public static Request createNotifyCheckRequest(String uuid, int ucid, String pushPassword) {
		Request request = new Request(8000);
		request.setRequestPath("/api/notify.check");
		request.put("uuid", uuid);
		request.put("ucid", ucid);
		request.put("nt", pushPassword);
		request.setDataCacheEnabled(false);
		request.setMemoryCacheEnabled(false);
		return request;
	}

	/**
	 * 创建应用列表上传请求
	 */
	public static Request createAppListUploadRequest(String appList) {
		Request request = new Request(8001);
		request.setRequestPath("/api/client.upload.applist");
		request.put("data", appList);
		return request;
	}

	public static Request createCombineTimedRequest(long lastTime) {
		Request request = new Request(11001);
		request.setRequestPath("/combine");
		request.setCacheTime(300);
		request.setMemoryCacheEnabled(true);
		request.setDataCacheEnabled(true);
		return request;
	}

	/**
	 * Posts to /combine with requestTime under "lastTime" and no cache settings.
	 */
	public static Request createGameInfoCombineRequest(String gameIds, String gameInfoList, long requestTime) {
		Request request = new Request(1002);

		request.setRequestPath("/combine");
		request.put("lastTime", requestTime);
		request.put("gameIds", gameIds);
		request.put("gameInfoList", gameInfoList);
		return request;
	}

	public static Request createEmptyRequest1003() {
		Request request = new Request(1003);
		return request;
	}

	/**
	 * Sets no request path. The type string goes under GameSubscribeHandler.gameListKey, and
	 * "new_game_source" is always 1.
	 */
	public static Request createGameSourceRequest(String gameIds, String type) {

		Request request = new Request(1004);

		request.put(GameSubscribeHandler.gameIdsKey, gameIds);
		request.put(GameSubscribeHandler.gameListKey, type);
		request.put("new_game_source", 1);
		return request;
	}

	/**
	 * 上传imsi、机种和启动状态
	 */
	public static Request createUploadInfoRequest(String imsi, String build, int initState) {
		Request request = new Request(8002);
		request.setRequestPath("/api/client.upload.info");
		request.put("imsi", imsi);
		request.put("build", build);
		request.put("initState", initState);
		return request;
	}

	/**
	 * 上传启动时间
	 */
	public static Request createLaunchTimeRequest(long lanuchTime) {
		Request request = new Request(8003);
		request.setRequestPath("/api/client.upload.launchTime");
		request.put("launchTime", lanuchTime);
		return request;
	}

	public static Request createEmptyRequest1005() {
		Request request = new Request(1005);
		return request;
	}

	public static Request createEmptyRequest1006() {
		Request request = new Request(1006);
		return request;
	}

	public static Request createEmptyRequest10010() {
		Request request = new Request(10010);
		return request;
	}
	
	/**
	 * A bare path with no parameters or cache settings.
	 */
	public static Request createSplashListRequest() {
		Request request = new Request(8004);
		request.setRequestPath("/api/client.basic.getSplashList");
		return request;
	}

	/**
	 * Builds a fresh CombineRequestInfo from RequestBuilder.buildUserInfoRequests() and puts the
	 * whole object, not a string, under "server_request_info". combineMode is not set, so it keeps
	 * the value CombineRequestInfo starts with.
	 */
	public static Request createCombineAllRequest() {
		CombineRequestInfo info = new CombineRequestInfo();
		info.combineRequestInfos = RequestBuilder.buildUserInfoRequests();
		Request request = new Request(10012);
		request.setRequestPath("/combine");
		request.put("server_request_info", info);
		return request;
	}

	/**
	 * Each of the four serial variants takes a CombineRequestInfo from a RequestBuilder method and
	 * then overwrites combineMode with "serial", replacing whatever mode the builder set.
	 */
	public static Request createSerialCombineRequest() {
		Request request = new Request(10013);
		request.setRequestPath("/combine");
		CombineRequestInfo info = RequestBuilder.buildCheckInCombine();
		info.combineMode = "serial";
		request.put("server_request_info", info);
		return request;
	}

	/**
	 * willCheckIn and extra are passed straight to RequestBuilder.buildActionCombine.
	 */
	public static Request createCombineWithFlagRequest(boolean willCheckIn, String extra) {

		Request request = new Request(10014);
		request.setRequestPath("/combine");
		CombineRequestInfo info = RequestBuilder.buildActionCombine(willCheckIn, extra);
		info.combineMode = "serial";
		request.put("server_request_info", info);
		return request;
	}

	public static Request createCombineFilterRequest(String type) {
		Request request = new Request(10015);
		request.setRequestPath("/combine");
		// type is handed to RequestBuilder.buildAvatarCombine to produce the combined info.
		CombineRequestInfo info = RequestBuilder.buildAvatarCombine(type);
		info.combineMode = "serial";
		request.put("server_request_info", info);
		return request;
	}

	public static Request createCombineGroupRequest(String group) {
		Request request = new Request(10016);
		request.setRequestPath("/combine");
		// group is handed to RequestBuilder.buildUserNameCombine to produce the combined info.
		CombineRequestInfo info = RequestBuilder.buildUserNameCombine(group);
		info.combineMode = "serial";
		request.put("server_request_info", info);
		return request;
	}
	
	/**
	 * level is sent as an int with no cache settings.
	 */
	public static Request createPrivilegeInfoRequest(int level) {
		Request request = new Request(10017);
		request.setRequestPath("/api/user.privilege.getPrivilegeInfo");
		request.put("level", level);
		return request;
	}

	/**
	 * 若需要使用combine， 这里提供一种build combine的办法
	 * @param infos 合并的请求列表
	 * @param className 合并模式
	 */
	public static Request createCombineFromInfosRequest(ArrayList infos, String className) {
		// Uses type 10012, the same as createCombineAllRequest, so both arrive under one type
		// number. Here the caller's list and className become combineRequestInfos and combineMode
		// as given.
		CombineRequestInfo info = new CombineRequestInfo();
		info.combineRequestInfos = infos;
		info.combineMode = className;
		Request request = new Request(10012);
		request.setRequestPath("/combine");
		request.put("server_request_info", info);
		return request;
	}

	/**
	 * Both caches are on with 86400, the largest fixed cache time in this class.
	 */
	public static Request createAboutInfoRequest() {
		Request request = new Request(11002);
		request.setRequestPath("/api/client.basic.getAboutInfo");
		request.setMemoryCacheEnabled(true);
		request.setDataCacheEnabled(true);
		request.setCacheTime(86400);
		return request;
	}
}
