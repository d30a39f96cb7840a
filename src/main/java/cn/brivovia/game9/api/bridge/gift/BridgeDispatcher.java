/*
 * Static routing layer that turns JavaScript bridge requests into one-shot handler objects: each
 * tab-based entry casts the WebView to BrowserTab, builds a fresh handler around it and hands over
 * the JSON request, and that handler later replies to the same tab. The follow-sync entries take
 * no WebView and build their handlers without a tab. SyncFollowRequest calls back into
 * syncFollowGames or syncFollowGamesNoCheck once its own request completes. No state is kept here
 * between calls.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;

import org.json.JSONObject;

/**
 * js->client method router for gift ..etc
 */
public class BridgeDispatcher {
	/**
	 * Every WebView passed to the tab-based entries must be a BrowserTab, or the cast throws
	 * ClassCastException before any handler runs.
	 */
	public static void runGameCommand(WebView webView, JSONObject jsrequest){
		DataApiHandler dataApiHandler = new DataApiHandler((BrowserTab) webView);
		dataApiHandler.handleRequest(jsrequest);
	}

	public static void runFollowCommand(WebView webView, JSONObject jsrequest){
		RedeemGiftHandler redeemHandler = new RedeemGiftHandler((BrowserTab) webView);
		redeemHandler.handleRedeemGift(jsrequest);
	}

	public static void runTaskCommand(WebView webView, JSONObject jsrequest){
		RegisterGiftHandler registerHandler = new RegisterGiftHandler((BrowserTab) webView);
		registerHandler.handleRegisterGift(jsrequest);
	}

	public static void subscribeGift(WebView webView, JSONObject jsrequest){
		SubscribeGiftRequest subscribeGiftRequest = new SubscribeGiftRequest((BrowserTab) webView);
		subscribeGiftRequest.requestSubscribe(jsrequest);
	}

	public static void runInterestCommand(WebView webView, JSONObject jsrequest){
		GetGiftHandler getGiftHandler = new GetGiftHandler((BrowserTab) webView);
		getGiftHandler.handleGetGift(jsrequest);
	}

	public static void runIncreaseFollowCommand(WebView webView, JSONObject jsrequest){
		GiftSubscribeHandler giftSubscribeHandler = new GiftSubscribeHandler((BrowserTab) webView);
		giftSubscribeHandler.handleGiftRequest(jsrequest);
	}

	public static void syncGiftGot(WebView webView, JSONObject jsrequest){
		SyncGiftGotRequest syncGiftGotRequest = new SyncGiftGotRequest((BrowserTab) webView);
		syncGiftGotRequest.execute(jsrequest);
	}
	
	public static void syncGiftBook(WebView webView, JSONObject jsrequest){
		new SyncGiftBookRequest((BrowserTab) webView).execute(jsrequest);
	}

	/**
	 * Passes a null tab, so SyncGiftBookRequest still fetches and stores booked gifts but skips
	 * its JavaScript callback.
	 */
	public static void syncGiftBookWithoutTab(JSONObject jsrequest){
		new SyncGiftBookRequest(null).execute(jsrequest);
	}

	public static void syncFollowList(boolean isFirstTimeForMainActivity, boolean needCallback, boolean isOnRestoreFollowUtilsCallback){
		SyncFollowRequest syncFollowRequest = new SyncFollowRequest(isFirstTimeForMainActivity, needCallback, isOnRestoreFollowUtilsCallback);
		syncFollowRequest.syncFollowedGames();
	}

	public static void syncIncreaseFollow(){
		IncreaseFollowRequest increaseFollowRequest = new IncreaseFollowRequest();
		increaseFollowRequest.syncIncreaseFollowList();
	}

	/**
	 * Both follow-sync variants build the same FollowSync; they differ only in calling syncIfReady
	 * here versus syncIfForeground in the next method.
	 */
	public static void syncFollowGames(boolean isFirstTimeForMainActivity, boolean needCallback){
		FollowSync followSync = new FollowSync(isFirstTimeForMainActivity,needCallback);
		followSync.syncIfReady();
	}

	public static void syncFollowGamesNoCheck(boolean isFirstTimeForMainActivity, boolean needCallback){
		FollowSync followSync = new FollowSync(isFirstTimeForMainActivity,needCallback);
		followSync.syncIfForeground();
	}

	public static void syncFollowSnapshot(){
		UserInfoFetcher userInfoFetcher = new UserInfoFetcher();
		userInfoFetcher.fetchUserInfo();
	}

	public static void sendInterestMessage(boolean needCallback, String msg){
		// Skips the refresh only when a callback is wanted but msg is empty: needCallback true
		// with msg "" does nothing, while needCallback false runs whatever msg is.
		if(!needCallback || !TextUtils.isEmpty(msg)){
			UserInfoRefresher userInfoRefresher = new UserInfoRefresher();
			userInfoRefresher.requestUserInfo(needCallback, msg);
		}
	}
}
