/*
 * Adds and removes home-screen shortcuts through the launcher's install and uninstall broadcasts,
 * and reads the launcher's favorites table to count shortcuts or to rewrite a stored component
 * name. findLauncherAuthority finds that table by scanning installed packages for a provider whose
 * read permission contains the READ_SETTINGS suffix; both table readers stop quietly when none is
 * found. Every public method catches and logs its exceptions instead of throwing.
 */
package cn.brivovia.game9.biz.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.UserGuideActivity;
import cn.brivovia.game9.module.log.Logger;

import java.util.List;

public class ShortcutUtils {

	/**
	 * 发送增加游戏列表快捷方式的广播
	 */
	public static void addLauncherShortcut(Context context, String appName, int appIconId) {
		/*
		 * 1、快捷方式的名称
		 * 2、快捷方式的图标
		 * 3、快捷方式的动作
		 */
		try {
			// The shortcut opens MainActivity with the request and launchmygamespage extras; the
			// duplicate extra set to false asks the launcher not to add a second copy.
			Intent shortcutintent = new Intent(ACTION_INSTALL_SHORTCUT);
			// 是否允许重复创建
			shortcutintent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
			// 快捷方式的标题
			shortcutintent.putExtra(EXTRA_SHORTCUT_NAME, appName);
			// 快捷方式的图标
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, appIconId);
			shortcutintent.putExtra(EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			// 快捷方式的动作
			
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.putExtra("request", "request_jump_to_my_games_page");
			mainIntent.putExtra("launchmygamespage", true);
			// The type includes the current time in milliseconds, so each call builds an intent
			// that differs from those of earlier calls.
			mainIntent.setType("launchflag" + System.currentTimeMillis());
			mainIntent.setAction(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			shortcutintent.putExtra(EXTRA_SHORTCUT_INTENT, mainIntent);
			// 发送广播
			context.sendBroadcast(shortcutintent);
		} catch (Exception e) {
			Logger.error(e);
		}
    }
	
	/**
	 * 添加指向用户引导页的桌面快捷方式
	 */
	public static void addGuideShortcut(Context context, String appName, int appIconId) {
		try {
			// Same broadcast as addLauncherShortcut, but the target is UserGuideActivity, without
			// extras, flags or type.
			Intent shortcutintent = new Intent(ACTION_INSTALL_SHORTCUT);
			// 是否允许重复创建
			shortcutintent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
			// 快捷方式的标题
			shortcutintent.putExtra(EXTRA_SHORTCUT_NAME, appName);
			// 快捷方式的图标
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, appIconId);
			shortcutintent.putExtra(EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			// 快捷方式的动作
			Intent mainIntent = new Intent(context, UserGuideActivity.class);
			mainIntent.setAction(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutintent.putExtra(EXTRA_SHORTCUT_INTENT, mainIntent);
			// 发送广播
			context.sendBroadcast(shortcutintent);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 移除快捷方式，并把桌面数据库中旧的用户引导页组件名改为新的
	 */
	public static void removeShortcut(Context context, String appName, int appIconId) {
		try {
			// The uninstall intent names its target by the full UserGuideActivity class name,
			// together with the same title and icon used when adding.
			Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
			// 是否允许重复创建
			shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
			// 快捷方式名称
			shortcut.putExtra(EXTRA_SHORTCUT_NAME, appName);
			// 快捷方式的图标
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, appIconId);
			shortcut.putExtra(EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			Intent shortcutIntent = new Intent();
			shortcutIntent.setClassName(context, "cn.brivovia.game9.activity.UserGuideActivity");
			shortcutIntent.setAction("android.intent.action.MAIN");
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(EXTRA_SHORTCUT_INTENT, shortcutIntent);
			context.sendBroadcast(shortcut);
			try {
				// From here the launcher database is edited directly; when no provider is found
				// the method ends with only the broadcast sent.
				final String AUTHORITY = findLauncherAuthority(context, READ_SETTINGS_PERMISSION);
				if (AUTHORITY == null) {
					return;
				}
				final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
				ContentResolver cr = context.getContentResolver();
				// Rows are matched by title only, so every shortcut named appName is scanned.
				Cursor cursor = cr.query(CONTENT_URI, null, "title=?", new String[]{appName}, null);
				if (cursor == null) {
					return;
				}
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("intent");
					while (!cursor.isAfterLast()) {
						String intent = cursor.getString(columnIndex);
						if (intent != null 
								&& intent.contains("component=cn.brivovia.game9/.UserGuideActivity")) {
							// Only the first row whose intent holds the short component name is
							// rewritten. The update matches on the original intent, read again
							// from the cursor, because the local variable now holds the new text.
							intent = intent.replace("component=cn.brivovia.game9/.UserGuideActivity",
									"component=cn.brivovia.game9/.activity.UserGuideActivity");
							ContentValues cv = new ContentValues();
							cv.put("intent", intent);
							cr.update(CONTENT_URI, cv, "intent=?", new String[]{cursor.getString(columnIndex)});
							break;
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			} catch (Exception e) {
				Logger.error(e);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 查询指定名称的快捷方式并统计
	 * @param appName 快捷方式的名称
	 * @param keyword 快捷方式的关键字
	 */
	public static int countShortcuts(Context context, String appName, String keyword) {
		// Returns the number of rows titled appName, but only if at least one of them has an
		// intent containing keyword, otherwise 0. Example: three rows with that title, one holding
		// keyword, return 3. A null intent value throws inside the loop and the catch returns 0.
		int count = 0;
		try {
			final String AUTHORITY = findLauncherAuthority(context, READ_SETTINGS_PERMISSION);
			if (AUTHORITY == null) {
				return 0;
			}
			final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(CONTENT_URI, null, "title=?", new String[]{appName}, null);
			if (cursor == null) {
				return 0;
			}
			
			count = cursor.getCount();			
			if (count > 0) {
				boolean hasKeyword = false;
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						if (cursor.getString(cursor.getColumnIndex("intent")).contains(keyword)) {
							hasKeyword = true;
							break;
						}
						cursor.moveToNext();
					}
				}
				if (!hasKeyword) {
					count = 0;
				}
			}
			cursor.close();
		} catch (Exception e) {
			Logger.error(e);
			count = 0;
		}
		return count;
	}
	
	/**
	 * Returns the first provider, in package-manager order, whose read permission contains
	 * readPermission as a substring; if that permission also contains "htc", a fixed authority
	 * string is returned instead of the provider's own. A null permission or no match gives null.
	 */
	private static String findLauncherAuthority(Context context, String readPermission) {
		if (readPermission == null) {
			return null;
		}
		
		// 先在已安装的包中查询对应权限的provider
		List<PackageInfo> plist = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (plist != null) {
			for (PackageInfo info : plist) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (provider.readPermission != null) {
							if (provider.readPermission.contains(readPermission)) {
								if (provider.readPermission.contains("htc")) {
									return "com.htc.launcher.settings";
								}
								return provider.authority;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Extra read by launchers to decide whether a shortcut with the same name may be added again.
	 */
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	private static final String EXTRA_SHORTCUT_NAME = Intent.EXTRA_SHORTCUT_NAME;
	private static final String EXTRA_SHORTCUT_ICON_RESOURCE = Intent.EXTRA_SHORTCUT_ICON_RESOURCE;
	private static final String EXTRA_SHORTCUT_INTENT = Intent.EXTRA_SHORTCUT_INTENT;
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	/**
	 * Matched as a substring, so launcher permissions with any package prefix also match.
	 */
	private static final String READ_SETTINGS_PERMISSION = "launcher.permission.READ_SETTINGS";
	
	/**
	 * 获取build标记
	 */
	public static String getBuildString(Context context) {
		// Reads the build string resource; it has no part in the shortcut handling.
		return context.getString(R.string.build);
	}
}
