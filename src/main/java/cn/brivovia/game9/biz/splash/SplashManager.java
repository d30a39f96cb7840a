/*
 * Holds splash promotion state kept in shared preferences and the image files behind it. Rule
 * fields and a JSON list of image records are read back through getters. getPromoteList turns that
 * list into GuidePageInfo objects whose files still exist, and shouldShowSplash combines the time
 * window, that list and showMode with the history written by recordShowTime. PromoteSplashTask
 * stages files in splash_res.last through createPromoteFile and getLocalPath. It then either swaps
 * them in with deleteExpiredFiles and restoreLastDir, or drops them with deleteLastDir.
 */
package cn.brivovia.game9.biz.splash;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.login.validation.DatabaseFiles;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashManager {
	/**
	 * Cleared by PromoteSplashTask when a download fails, and checked by it before each entry and
	 * before committing.
	 */
	private static boolean running = true;

	/**
	 * 0 idle, 1 ready, 2 failed, set only through the three setters below; starts as ready.
	 */
	private static int status = 1;

	/**
	 * Application instance captured when the class loads; every preference and file path here goes
	 * through it.
	 */
	private static BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();

	/**
	 * 下载图片过程中使用
	 * @return boolean
	 */
	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		SplashManager.running = running;
	}

	public static void setStatusIdle() {
		status = 0;
	}

	public static void setStatusReady() {
		status = 1;
	}

	public static void setStatusFailed() {
		status = 2;
	}

	public static int getStatus() {
		return status;
	}

	public static int getShowNum() {
		return app.getPrefs().getInt(PrefKeys.promoteSplashShowNum, -1);
	}

	public static int getShowMode() {
		return app.getPrefs().getInt(PrefKeys.promoteSplashShowMode, -1);
	}

	public static int getPaceTimes() {
		return app.getPrefs().getInt(PrefKeys.promoteSplashPaceTimes, -1);
	}

	public static boolean isClick() {
		return app.getPrefs().getBoolean(PrefKeys.promoteSplashIsClick, false);
	}

	public static boolean isShowStartUp() {
		return app.getPrefs().getBoolean(PrefKeys.promoteSplashIsShowStartup, false);
	}

	public static String getStartTime() {
		return app.getPrefs().getString(PrefKeys.promoteSplashStartTime, "2000-01-01 01:01:01");
	}

	public static String getEndTime() {
		return app.getPrefs().getString(PrefKeys.promoteSplashEndTime, "2000-01-01 01:01:01");
	}

	public static List getPromoteList() {
		List list = null;
		// Returns null when nothing is stored, the array is empty or the JSON is malformed; it can
		// return an empty list when no recorded file exists anymore.
		String content = app.getPrefs().getString(PrefKeys.promoteSplashInfoList, null);
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray jsonlist = new JSONArray(content);
				int length = jsonlist.length();
				if (length > 0) {
					list = new ArrayList(length);
					for (int i = 0; i < length; i++) {
						JSONObject temp = IoUtils.getJSONObject(jsonlist, i);
						GuidePageInfo info = new GuidePageInfo();
						info.localPath = IoUtils.getString(temp, "filePath");
						info.id = IoUtils.getString(temp, "code");
						info.name = IoUtils.getString(temp, "name");
						info.url = IoUtils.getString(temp, "url");
						info.type = IoUtils.getInt(temp, "urlType", -1);
						info.clickUrl = IoUtils.getString(temp, "clickUrl");
						info.clickType = IoUtils.getInt(temp, "clickType", -1);
						info.gameId = IoUtils.getInt(temp, "gameId", -1);

						String localPath = IoUtils.getString(temp, "filePath");
						File file = new File(localPath);
						// Entries whose image file is gone are skipped, so only records with an
						// existing file are returned.
						if (info.localPath != null && file.exists()) {
							list.add(info);
						} else {
							Logger.debug("%s can not store the info due to file is not exists info.localPath = %s ", "Splash#", info.localPath);
						}
					}
				}
			} catch (JSONException e) {
				Logger.warn(e);
			}
		}
		return list;
	}

	/**
	 * 获取已下载素材的本地路径
	 */
	public static String getLocalPath(String url) {
		// Gives the local path of the first stored record with an equal URL, or null when none
		// matches; only records whose file still exists can match.
		String result = null;
		List promoteList = SplashManager.getPromoteList();
		if (promoteList != null && promoteList.size() != 0) {
			for (Object aPromoteList : promoteList) {
				GuidePageInfo info = (GuidePageInfo) aPromoteList;
				if (StringUtils.isEqual(url, info.url)) {
					result = info.localPath;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 删除过时的文件
	 */
	public static void deleteExpiredFiles() {
		// Deletes the whole current splash_res directory, not just outdated files;
		// PromoteSplashTask calls it only after the new files are staged in splash_res.last.
		StringBuffer buffer = new StringBuffer(app.getFilesDir().getAbsolutePath());
		buffer.append(File.separator).append("splash_res");
		String rawPath = buffer.toString();
		Logger.debug("%s Begin to delete expire file fileDir = %s", "Splash#", rawPath);
		cn.brivovia.game9.lib.util.FileUtils.deleteRecursively(new File(rawPath));
	}

	public static void restoreLastDir() {
		StringBuffer buffer = new StringBuffer(app.getFilesDir().getAbsolutePath());
		buffer.append(File.separator).append("splash_res");
		buffer.append(".last");

		String bkDir = buffer.toString();
		String splashDir = bkDir;
		// Stripping .last gives the splash_res path the staged directory is renamed to; renaming
		// needs that path free, hence deleteExpiredFiles first.
		if (bkDir.contains(".last")) {
			splashDir = bkDir.replace(".last", "");
		}
		File bkFile = new File(buffer.toString());
		File splashFile = new File(splashDir);
		bkFile.renameTo(splashFile);
	}

	/**
	 * 检查是否应该显示闪屏
	 */
	public static boolean shouldShowSplash() {
		boolean result = true;
		String mStartTime = getStartTime();
		String mEndTime = getEndTime();
		if (mStartTime == null || mEndTime == null) {
			result = false;
		} else {
			long curTime = System.currentTimeMillis();
			// Example: with both times left at the same default T, any current time is either at
			// or before T or at or after T, so no stored rule means false.
			if (IoUtils.parseDateTime(getStartTime()) >= curTime || curTime >= IoUtils.parseDateTime(getEndTime())) {
				result = false;
			} else {
				List promoteList = getPromoteList();
				// A negative showNum, including the -1 default, disables the splash.
				if (getShowNum() < 0 || promoteList == null || promoteList.size() == 0) {
					result = false;
				} else {
					int showMode = getShowMode();
					// 模式3不做额外限制
					if (showMode == 1) {
						// showMode 1 shows once; recordShowTime sets this flag on the first show.
						boolean hasShown = app.getPrefs().getBoolean("prefs_key_new_install_promote_splash_is_shown", false);
						if (hasShown) {
							result = false;
						}
					} else if (showMode == 2) {
						// showMode 2 shows once a day per rule. The value is rule time,
						// underscore, millis; if it starts with the current rule time (or no rule
						// time exists) and the millis fall on today, the splash is hidden, so a
						// newly committed rule shows again the same day. Other modes add no limit.
						String lastShowTime = app.getPrefs().getString("prefs_key_last_popularize_splash_show_time", null);
						if (lastShowTime != null) {
							String prefsFlag = getRuleUpdateTime();
							if ((prefsFlag == null || lastShowTime.startsWith(prefsFlag)) &&
									IoUtils.isToday(Long.parseLong(lastShowTime.substring(lastShowTime.indexOf("_") + 1)))) {
								result = false;
							}
						}
					}
				}
			}
		}
		return result;
	}

	public static void recordShowTime() {
		String prefsFlag = getRuleUpdateTime();
		// With no rule stored the prefix is the text null.
		String content = prefsFlag + "_" + System.currentTimeMillis();
		app.getPrefs().edit().putString("prefs_key_last_popularize_splash_show_time", content).commit();

		int showMode = getShowMode();
		if (showMode == 1) {
			app.getPrefs().edit().putBoolean("prefs_key_new_install_promote_splash_is_shown", true).commit();
		}
	}

	/**
	 * 删除备份
	 */
	public static void deleteLastDir() {
		String path = app.getFilesDir().getAbsolutePath() + "/" + "splash_res" + ".last";
		cn.brivovia.game9.lib.util.FileUtils.deleteRecursively(new File(path));
	}

	/**
	 * 存储闪屏信息
	 */
	public static void storePromoteData(Bundle data) {
		// Caches the raw response under the pending key; PromoteSplashTask removes it only after a
		// successful commit.
		String response = data.getString("data");
		Logger.info("=================storePromoteSplashResponse=缓存待下载新规则==response: %s", response);
		BrivoViaClientApplication.getInstance().getPrefs().edit().putString("prefs_key_new_promote_splash_data", response).commit();
	}

	/**
	 * 下载闪屏信息中的图片
	 */
	public static void handlePromoteSplash(String response) {
		Logger.debug("%s Begin to handle download promote splash infos", "Splash#");

		// Downloads happen on a pool thread; this returns immediately.
		ThreadPools.runOnPool(new PromoteSplashTask(response));
	}

	/**
	 * 创建用于存储推广素材的文件
	 * @param index
	 * @return 文件路径
	 * @throws IOException
	 */
	public static String createPromoteFile(int index) throws IOException {
		StringBuilder buffer = IoUtils.newStringBuilder();
		buffer.append(app.getFilesDir().getAbsolutePath());
		buffer.append(File.separator).append("splash_res");
		buffer.append(".last");
		File files = new File(buffer.toString());
		// mkdir creates only the staging directory itself, inside the files directory; an existing
		// file at the returned path is kept rather than emptied here.
		files.mkdir();
		buffer.append(File.separator).append("promote_splash_").append(index);
		String savePath = buffer.toString();
		File saveFile = new File(savePath);
		if (!saveFile.exists()) {
			saveFile.createNewFile();
		}
		return savePath;
	}

	/**
	 * 打开下载连接
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void openDownloadUrl(Context context, String downloadUrl) {
		// Versions above 9 enqueue a hidden DownloadManager download named millis plus .apk in the
		// app's external files directory and save its id. Any failure there, and older versions,
		// fall back to opening the URL with ACTION_VIEW; a missing handler is only logged.
		if (Build.VERSION.SDK_INT > 9) {
			DownloadManager manager = null;
			try {
				String name = System.currentTimeMillis() + ".apk";
				manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(downloadUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setShowRunningNotification(false);
				request.setVisibleInDownloadsUi(false);
				request.setDestinationInExternalFilesDir(context, null, name);
				long downloadId = manager.enqueue(request);
				BrivoViaClientApplication.getInstance().getPrefs().edit()
						.putLong("prefs_key_last_promote_app_id", downloadId).commit();
			} catch (Exception e) {
				try {
					Logger.debug("%s 下载管理器被关闭， 使用默认浏览器进行下载", "Splash#");
					Uri uri = Uri.parse(downloadUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (Exception ex) {
					Logger.debug("%s 没有系统的浏览器", "Splash#");
				}
			}
		} else {
			try {
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (Exception ex) {
				Logger.debug("%s 没有系统的浏览器", "Splash#");
			}
		}
	}

	public static boolean isPullUpStartUp() {
		// Read here and reset by clearPullUpStartUp; nothing here sets it to true.
		return BrivoViaClientApplication.getInstance().getPrefs().getBoolean("prefs_is_pull_up_start_up", false);
	}

	public static void clearPullUpStartUp() {
		BrivoViaClientApplication.getInstance().getPrefs().edit().putBoolean("prefs_is_pull_up_start_up", false).commit();
	}

	public static String getRuleUpdateTime() {
		// Millis string written by PromoteSplashTask on each successful commit; null until the
		// first one.
		return app.getPrefs().getString("prefs_key_last_splash_rule_update_time", null);
	}


}
