package cn.brivovia.game9.biz.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.MessageBoxActivity;
import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

/**
 * 此工具类专门用于页面跳转
 */
public class NavigationUtil {

	public static String KEY_GAME_ID = "gameId";
	public static String KEY_PACKAGE_NAME = "packageName";
	public static String KEY_STATE = "state";
	public static String KEY_ORIENTATION = "orientation";

	private static String htmlRootCache;

	public static String getHtmlRootUrl(Context context) {
		if (htmlRootCache == null) {
			htmlRootCache = "file://" + context.getFilesDir() + "/html";
		}
		return htmlRootCache;
	}

	/**
	 * 跳转到搜索页
	 */
	public static void openSearchPage() {

		// Launches with the application as context and an empty Bundle.
		ActivityLauncher.launchSubActivityWithBundle(
				BrivoViaClientApplication.getInstance(),
				DialogManager.PAGE_SEARCH,
				new Bundle());
	}

	/**
	 * 取搜索页的URL
	 * 
	 * @param context
	 * @param keyword
	 */
	public static String getSearchUrl(Context context, String keyword) {
		// Appends keyword as given, e.g. keyword abc gives <root>/search.html?keyword=abc.
		return getHtmlRootUrl(context) + "/search.html?keyword=" + keyword;
	}

	/**
	 * 打开游戏详情
	 * 
	 * @param gameId
	 */
	public static void openGameDetail(int gameId) {
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		// Built from getHtmlDirPath rather than getHtmlRootUrl, then passed through the app's URL
		// mapping before becoming the url extra, e.g. gameId 42 ends in
		// /game/detail.html?gameId=42.
		String url = "file://" + mApp.getHtmlDirPath()
				+ "/game/detail.html?gameId=" + gameId;
		ActivityLauncher.launchSubActivityWithExtra(mApp,
				1006,
				"url", mApp.getUrlMapping().resolve(url));
	}

	/**
	 * 通过Intent, 传递信息给MainActivity, 跳转到相应的页面.
	 * 
	 * @param pageType
	 * @param paramsJson JSONObject类型的参数.
	 */
	public static void jumpToPage(String pageType, JSONObject paramsJson) {
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		Intent intent = new Intent(mApp, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("request", "request_jump_to_page");
		intent.putExtra("page_type", pageType);
		// When paramsJson is null the params extra is left out entirely.
		if (paramsJson != null)
			intent.putExtra("params", paramsJson.toString());
		mApp.startActivity(intent);
	}

	/**
	 * Same request as jumpToPage but carries fragment_type and url instead of page_type and
	 * params; url is put even when null.
	 */
	public static void jumpToFragment(int fragmentType, String url) {
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		Intent intent = new Intent(mApp, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("request", "request_jump_to_page");
		intent.putExtra("fragment_type", fragmentType);
		intent.putExtra("url", url);
		mApp.startActivity(intent);
	}

	/**
	 * Carries only destUrl besides the request marker.
	 */
	public static void jumpToUrl(String destUrl) {
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		Intent intent = new Intent(mApp, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("request", "request_jump_to_page");
		intent.putExtra("destUrl", destUrl);
		mApp.startActivity(intent);
	}

	/**
	 * Same extras as jumpToFragment plus is_quick_download=true.
	 */
	public static void quickDownload(int fragmentType, String url) {
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		Intent intent = new Intent(mApp, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("request", "request_jump_to_page");
		intent.putExtra("fragment_type", fragmentType);
		intent.putExtra("url", url);
		intent.putExtra("is_quick_download", true);
		mApp.startActivity(intent);
	}

	/**
	 * 弹出通用型提示框
	 */
	public static void showMessageBox(int dialogId, Bundle extraData) {
		// extraData may be null; its extras go onto the box's intent, where the box reads them.
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		Intent intent = new Intent(mApp, MessageBoxActivity.class);

		// Put before the extras are merged, so an extraData key named dialog_id replaces this
		// value.
		intent.putExtra("dialog_id", dialogId);
		if (extraData != null)
			intent.putExtras(extraData);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApp.startActivity(intent);
	}

	public static void installApk(Context context, String filePath) {
		// Needs a FileProvider declared with authority <package>.cropfiles whose paths cover
		// filePath; otherwise getUriForFile throws IllegalArgumentException.
		Uri uri = android.support.v4.content.FileProvider.getUriForFile(context,
				context.getPackageName() + ".cropfiles", new java.io.File(filePath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// setFlags replaces all flags; the read grant lets the installer open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	public static void uninstallPackage(Context context, String packageName) {
		// Opens the system uninstall screen for a package: URI built from packageName.
		context.startActivity((new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null))));
	}

	/**
	 * @param packageName
	 * @return 是否成功启动应用
	 */
	public static boolean launchApp(Context context, String packageName) {
		boolean launchSuc = true;
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		// Asking to launch this app itself shows a toast instead and still returns true.
		if (packageName.equals(context.getPackageName())) {
			mApp.showAnimationsToast(context.getString(R.string.already_start_nine_game), null, Toast.LENGTH_SHORT, 0);
		} else {
			try {
				Intent launchIntent = mApp.getPackageManager().getLaunchIntentForPackage(packageName);
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					mApp.startActivity(mApp.getPackageManager().getLaunchIntentForPackage(packageName));
					
					// Sent only after startActivity returned without throwing.
					BridgeDispatcher.sendInterestMessage(true,
							"playgame");
				} else {
					// getLaunchIntentForPackage gives null when the package is not installed or
					// has no launcher activity.
					launchSuc = false;
					mApp.showAnimationsToast("启动应用失败!", null, Toast.LENGTH_SHORT, 0);
				}
			} catch (Exception e) {
				// Any exception inside the try, including one from startActivity, is logged and
				// reported as false.
				launchSuc = false;
				Logger.logError(e);
			}
		}
		return launchSuc;
	}

}
