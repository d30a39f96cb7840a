/*
 * PackageManager helpers: look up or test for an installed package, read this app's version code
 * and name, and snapshot installed apps. collectInstalledAppsInfo sorts installed packages by
 * name, concatenates all other package names, then builds one JSON entry per non-system app keyed
 * by package name, combining PackageManager data, the stored pref_game_id_info mapping and a
 * channel id taken from InstalledGameManager or read from the APK.
 */
package cn.brivovia.game9.biz.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.packagestate.InstalledGameManager;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PackageUtil {

	// 系统包名列表, 首次使用时创建
	private static ArrayList systemPackageWhitelist;

	/**
	 * Created lazily without locking; every caller gets the same list object, so a change made by
	 * one caller is seen by all.
	 */
	public static ArrayList getSystemPackageWhitelist() {
		if (systemPackageWhitelist == null) {
			systemPackageWhitelist = new ArrayList(Arrays.asList("android", "com.android.mms", "com.android.phone"));
		}
		return systemPackageWhitelist;
	}

	/**
	 * @param context
	 * @param pkg
	 * @return 返回的可能为空
	 */
	public static PackageInfo getPackageInfo2(Context context, String pkg) {
		PackageInfo info = null;
		try {
			// NameNotFoundException is swallowed, so a null result means the package is not
			// installed.
			info = context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return info;
	}

	/**
	 * 
	 * @param context
	 * @param pkg
	 * @return 指定packagename的软件是否已安装
	 */
	public static boolean isPackageInstalled(Context context, String pkg) {
		return getPackageInfo2(context, pkg) != null;
	}

	/**
	 * 获取当前已安装的应用列表
	 */
	public static String[] collectInstalledAppsInfo() {
		// [0] receives the apps JSON and [1] the concatenated names; after an exception [1] stays
		// null and [0] holds whatever entries were added before it.
		String[] pkgNameVersion = new String[2];
		JSONObject allApps = new JSONObject();
		try {
			BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();

			JSONObject pkgIdInfo = new JSONObject(mApp.getPrefs().getString("pref_game_id_info", "{}"));
			List<PackageInfo> packages = mApp.getPackageManager().getInstalledPackages(0);
			Collections.sort(packages, new PackageNameComparator());
			StringBuilder appNames = new StringBuilder();

			String selfPkgName = mApp.getPackageName();
			PackageInfo selfPkg = null;
			// appNames gets every package except this app, system ones included, with no
			// separator, e.g. com.a then com.b gives com.acom.b.
			for (PackageInfo pkg : packages) {
				if (selfPkgName.equals(pkg.packageName)) {
					selfPkg = pkg;
				} else {
					appNames.append(pkg.packageName);
				}
			}
			if (selfPkg != null) {
				// Removed so the loop below never reports this app.
				packages.remove(selfPkg);
			}

			Map<String, InstalledGameInfo> installedMap = null;
			InstalledGameManager mInstalledMgr = BrivoViaClientApplication.getInstance().getDownloadManager();
			if (mInstalledMgr != null) {
				installedMap = mInstalledMgr.getInstalledMap();
			}

			PackageManager pm = mApp.getPackageManager();
			for (PackageInfo info : packages) {
				// 过滤掉系统程序
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
					continue;

				// Prefix filter on top of the system flag: packages with these prefixes are
				// skipped even when not flagged as system.
				if (info.packageName.startsWith("com.google") || info.packageName.startsWith("com.android")
						|| info.packageName.startsWith("com.miui")) {
					continue;
				}

				JSONObject jo = new JSONObject();
				jo.put("pkgName", info.packageName); // 包名
				jo.put("versionCode", info.versionCode); // 安装包版本
				jo.put("appName", info.applicationInfo.loadLabel(pm).toString()); // 应用名字

				// Channel priority: the InstalledGameManager record first; if none, the APK is
				// read only for packages found in pref_game_id_info, otherwise the channel is "".
				String ch = null;
				if (installedMap != null) {
					InstalledGameInfo gameInfo = installedMap.get(info.packageName);
					if (gameInfo != null) {
						ch = gameInfo.channelId;
					}
				}

				// sourceDir is the base APK path; File.length returns 0 if the file does not
				// exist.
				File file = new File(info.applicationInfo.sourceDir);
				jo.put("fileSize", file.length());// 安装包大小
				if (pkgIdInfo.has(info.packageName)) {
					JSONObject idJson = pkgIdInfo.getJSONObject(info.packageName);
					// getJSONObject and getInt throw JSONException on a malformed stored entry,
					// which ends the whole scan in the catch below.
					jo.put("gameId", idJson.getInt("game_id"));
					if (ch == null) {
						ch = GameUtil.readChannelFromApk(file);
					}
				} else {
					jo.put("gameId", 0);
					if (ch == null) {
						ch = "";
					}
				}
				jo.put("ch", ch);

				allApps.put(info.packageName, jo);
			}

			pkgNameVersion[0] = allApps.toString();
			pkgNameVersion[1] = appNames.toString();
		} catch (Exception e) {
			Logger.logError(e);
			pkgNameVersion[0] = allApps.toString();
		}
		return pkgNameVersion;
	}

	/**
	 * 获取当前程序的版本号
	 */
	public static String getVersionCode(Context context) {
		// 获取packagemanager的实例
		String version = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// version stays null when the lookup throws.
			version = String.valueOf(packInfo.versionCode);
		} catch (Exception e) {
			Logger.logError(e);
		}
		return version;
	}

	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		String version = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// versionName can be null when the manifest declares none.
			version = packInfo.versionName;
		} catch (Exception e) {
			Logger.logError(e);
		}
		return version;
	}
}
