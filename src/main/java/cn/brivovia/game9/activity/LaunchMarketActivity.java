/*
 * Handles market-style URIs whose host is "details" (a package id) or "search" (a keyword), and
 * sends the user to an in-app page or to a web page built by GameUtil.buildGooglePlayUrl.
 * handleIntent either redirects at once or calls loadData, which sends a request through the
 * application's request sender with this activity as listener. onRequestFinished and
 * onRequestError route replies by request type into response methods that post a MarketInfo to
 * handler. handleResult then picks the web page, the search page, the game detail or an
 * installed-game check, whose update request is answered in onUpdateInfoResponse using
 * pendingInfo.
 */
package cn.brivovia.game9.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.util.PackageUtils;
import cn.brivovia.game9.model.pojo.PackageConfig;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android Market协议入口Activity
 * 
 */
public class LaunchMarketActivity extends Activity implements View.OnClickListener,
		cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

	/**
	 * Created in an instance initializer so it exists before onCreate; responses post message 1
	 * with a MarketInfo, and openGameDetail sends message 2.
	 */
	private Handler handler;

	private Uri uri; // 跳转Uri
	/**
	 * host and param are overwritten by each intent and reused by loadData, so a reload repeats
	 * the last request.
	 */
	private String host; // 业务域
	private String param; // 参数
	private String keyword;
	private String pkgName;
	/**
	 * Set by checkInstalledGame and read by onUpdateInfoResponse, so it holds the info from the
	 * most recent installed-game check.
	 */
	private MarketInfo pendingInfo; // 待处理结果

	private View loadingView; // 正在加载Layout
	private View networkErrorLayout; // 网络异常Layout

	private ImageView errorImage;
	private TextView errorText;

	private Button reloadButton;

	private BrivoViaClientApplication app;

	{
		handler = new LaunchMarketHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_loading_page);

		app = BrivoViaClientApplication.getInstance();

		networkErrorLayout = findViewById(R.id.llNetWorkUnavailableNotice);
		reloadButton = (Button) findViewById(R.id.btnReload);
		loadingView = findViewById(R.id.loadingView);

		// The error image and text live inside the network error layout so showNetworkError can
		// change them for the current network state.
		errorImage = (ImageView) networkErrorLayout.findViewById(R.id.net_err_img);
		errorText = (TextView) networkErrorLayout.findViewById(R.id.net_err_text);

		reloadButton.setOnClickListener(this);

		Intent intent = getIntent();

		if (intent != null) {
			handleIntent(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * 解析Intent传递过来的Uri，之后请求Guide或者搜索关键字
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		// This stat is added for every intent, including one without a data URI.
		StatManager.getInstance().addStat("btn_choose9game`yysddy``");

		// An intent without data does nothing further.
		uri = intent.getData();
		if (uri != null) {
			String statContent = null;

			host = uri.getHost();
			boolean needAsync = false;

			// "details" always goes to loadData, even with no id. "search" goes there only with a
			// keyword not starting with "pub:". Anything else opens the web page at once; for
			// example a "pub:" keyword records stat content "6", and an unknown host records "9".
			if ("details".equals(host)) {
				param = uri.getQueryParameter("id"); // 包名
				needAsync = true;
			} else if ("search".equals(host)) {
				param = uri.getQueryParameter("q"); // 搜索关键字
				if (param != null) {
					if (param.startsWith("pub:")) {
						statContent = "6";
					} else {
						needAsync = true;
					}
				}
			}
			if (!needAsync) {
				NavigationUtil.jumpToFragment(1008, GameUtil.buildGooglePlayUrl(host, uri));
				finish();
				if (statContent == null) {
					statContent = "9";
				}
				StatManager.getInstance().addStat("choose9gameresult`yysddy`" + statContent + "`");
			} else {
				loadData();
			}
		}
	}

	/**
	 * Shows the loading view, hides the error layout, then dispatches on host, which makes it the
	 * reload button's handler too.
	 */
	private void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		networkErrorLayout.setVisibility(View.GONE);

		if ("details".equals(host)) {
			requestDetail(param);
		} else if ("search".equals(host)) {
			requestSearch(param);
		}
	}

	/**
	 * 请求Guide
	 * 
	 * @param filePath 包名
	 */
	private void requestDetail(String filePath) {
		// Remembered so onDetailResponse can put the package name into the MarketInfo.
		pkgName = filePath;
		Request request = RequestFactory.createListByPkgNameRequest(filePath, 1, 2);
		app.getRequestSender().execute(request, this);
	}

	/**
	 * 创建MarketInfo消息
	 * 
	 * @param b Bundle
	 */
	private void onDetailResponse(Bundle b) {
		MarketInfo info = new MarketInfo(this, host);
		// downloadUrl carries the package name and stage the game id; with a null bundle, as after
		// a request error, result and stage keep MarketInfo's own initial values.
		info.downloadUrl = pkgName;

		if (b != null) {
			info.result = b.getInt("count", 0);
			info.stage = b.getInt("gameId", 0);
		}
		Message msg = Message.obtain(handler, 1, info);
		handler.sendMessage(msg);
	}

	/**
	 * 请求搜索关键字
	 * 
	 * @param keyword 搜索关键字
	 */
	private void requestSearch(String keyword) {
		this.keyword = keyword;
		StringBuilder builder = new StringBuilder("");
		// Example: keyword "chess" gives "kwds|chess^pcount|2".
		builder.append("kwds").append("|").append(keyword).append("^");
		builder.append("pcount|2");

		Request request = RequestFactory.createTClientParamsRequest("104", builder.toString());
		app.getRequestSender().execute(request, this);
	}

	/**
	 * 创建MarketInfo消息
	 * 
	 * @param b Bundle
	 */
	private void onSearchResponse(Bundle b) {
		MarketInfo info = new MarketInfo(this, host);
		info.filePath = keyword;
		if (b != null) {
			// Bundle.getInt returns 0 when "count" is missing, which handleResult treats as no
			// result.
			info.result = b.getInt("count");
		}
		Message msg = Message.obtain(handler, 1, info);
		handler.sendMessage(msg);
	}

	/**
	 * 处理Guide或者关键字搜索结果
	 * 
	 * @param info MarketInfo
	 */
	void handleResult(MarketInfo info) {
		if (info == null) {
			showNetworkError();
		} else {
			String statContent = null;
			// Example routing: result 1 with packageName "details" checks the installed game,
			// while result 1 for "search", or any count of 2 or more, opens the search page keyed
			// by pkgName or keyword.
			switch (info.result) {
			case -1: // error: show network error
				showNetworkError();
				break;
			case 0: // no result: open web page
				NavigationUtil.jumpToFragment(1008, GameUtil.buildGooglePlayUrl(host, uri));
				if ("details".equals(info.packageName)) {
					statContent = "choose9gameresult`yysddy`5`";
				} else if ("search".equals(info.packageName)) {
					statContent = "choose9gameresult`yysddy`8`";
				}
				finish();
				break;
			case 1: // one detail: check installed game
				if ("details".equals(info.packageName)) {
					checkInstalledGame(info);
					break;
				}
				// not a detail: fall through to search page
			default: // go to search page
				JSONObject params = new JSONObject();
				try {
					// When packageName is neither value, the search page opens with empty params
					// and no stat is recorded.
					if ("details".equals(info.packageName)) {
						params.put("pkgName", param);
						statContent = "choose9gameresult`yysddy`4`";
					} else if ("search".equals(info.packageName)) {
						params.put("keyword", param);
						statContent = "choose9gameresult`yysddy`7`";
					}

				} catch (JSONException e) {
					Logger.debug(e);
				}
				NavigationUtil.jumpToPage("search", params);
				finish();
				break;
			}
			if (statContent != null) {
				StatManager.getInstance().addStat(statContent);
			}
		}
	}

	/**
	 * 检测游戏是否安装
	 * 
	 * @param info MarketInfo
	 */
	private void checkInstalledGame(MarketInfo info) {
		pendingInfo = info;
		// downloadUrl holds the package name set in onDetailResponse.
		if (PackageUtils.isPackageInstalled(this, pendingInfo.downloadUrl)) {
			try {
				PackageManager pm = getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(info.downloadUrl, 0);
				PackageInfo packageInfo = pm.getPackageInfo(info.downloadUrl, 0);
				// 游戏更新信息
				PackageConfig config = new PackageConfig();
				config.setName(info.downloadUrl);
				config.setCount(packageInfo.versionCode);
				config.setIndex(info.stage);
				config.setPath(GameUtil.readChannelFromApk(new File(appInfo.sourceDir)));
				ArrayList<PackageConfig> pkgInfos = new ArrayList<PackageConfig>(1);
				pkgInfos.add(config);
				if (pkgInfos != null && pkgInfos.size() > 0) {
					JSONArray array = new JSONArray();
					for (PackageConfig item : pkgInfos) {
						JSONObject json = new JSONObject();
						json.put("pkgName", item.getName());
						json.put("versionCode", item.getCount());
						json.put("gameId", item.getIndex());
						json.put("ch", item.getPath());
						array.put(json);
					}
					Request request = RequestFactory.createUpdatableAppsRequest(array.toString());
					app.getRequestSender().execute(request, this);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		} else { // 游戏客户端没有安装
			openGameDetail(info);
			StatManager.getInstance().addStat("choose9gameresult`yysddy`1`");
		}
	}

	/**
	 * 游戏更新信息返回
	 * 
	 * @param b Bundle
	 */
	private void onUpdateInfoResponse(Bundle b) {
		JSONObject updateInfos;
		if (b != null) {
			try {
				updateInfos = new JSONObject(b.getString("gameUpdateInfos"));
				// An update exists when the returned object has a key equal to the package name;
				// for example {"com.x.game": …} for package com.x.game opens the download upgrade
				// page.
				pendingInfo.finished = updateInfos != null && updateInfos.has(pendingInfo.downloadUrl);
				String statString = null;
				if (pendingInfo.finished) { // 有更新信息
					openDownloadUpgrade();
					statString = "choose9gameresult`yysddy`2`";
				} else { // 无更新信息
					openGameDetail(pendingInfo);
					statString = "choose9gameresult`yysddy`3`";
				}
				if (statString != null) {
					StatManager.getInstance().addStat(statString);
				}
				return;
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		// Reached after a request error (null bundle) or a parse failure, which both fall back to
		// the game detail page.
		openGameDetail(pendingInfo);
	}

	/**
	 * 跳转游戏详情
	 * 
	 * @param info MarketInfo
	 */
	private void openGameDetail(MarketInfo info) {
		// When stage is -1, message 2 is sent to the handler instead of navigating, and the
		// activity is not finished here.
		if (info.stage == -1) {
			handler.sendEmptyMessage(2);
		} else {
			try {
				JSONObject obj = new JSONObject();
				obj.put("gameId", info.stage);
				NavigationUtil.jumpToPage("game_detail", obj);
				StatManager.getInstance().addStat("detail_game`yysddy`" + info.stage + "`");
			} catch (JSONException e) {
				Logger.error(e);
			}
			finish();
		}
	}

	/**
	 * 跳转到下载升级页面
	 */
	private void openDownloadUpgrade() {
		JSONObject obj = new JSONObject();
		IoUtils.put(obj, "tabIndex", 2);
		NavigationUtil.jumpToPage("download_upgrade", obj);
		finish();
	}

	/**
	 * 取消进度页面，显示网络异常Layout
	 */
	final void showNetworkError() {
		final NetworkState ns = NetworkMonitor.getNetworkType();
		// An unavailable network shows the net drawable with the unavailable notice; any other
		// state shows the load error pair.
		final int image = ns == NetworkState.UNAVAILABLE ? R.drawable.net : R.drawable.load_err;
		final int text = ns == NetworkState.UNAVAILABLE ? R.string.more_packet_network_unavailable_notice
				: R.string.network_load_err;

		errorImage.setBackgroundResource(image);
		errorText.setText(text);

		loadingView.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReload:
			loadData();
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// 1201 is the update reply, 3201 the detail reply and 3301 the search reply; other types
		// are ignored.
		int requestType = request.getRequestType();
		switch (requestType) {
		case 1201:
			onUpdateInfoResponse(resultData);
			break;
		case 3201:
			onDetailResponse(resultData);
			break;
		case 3301:
			onSearchResponse(resultData);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
		// Errors pass null, so each response method takes its fallback path.
		int requestType = request.getRequestType();
		switch (requestType) {
		case 1201:
			onUpdateInfoResponse(null);
			break;
		case 3201:
			onDetailResponse(null);
			break;
		case 3301:
			onSearchResponse(null);
			break;
		}
	}
}
