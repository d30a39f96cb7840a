/*
 * Reads the label, icon, package name, version and install state of an APK file on disk, whether
 * or not it is installed. getApkInfo parses the archive through the platform's PackageParser and
 * builds a separate Resources over the file with AssetManager.addAssetPath, then resolves the icon
 * and label from it. PackageManager supplies the version data, and getInstallState compares it
 * against what is installed. Any failure yields null rather than an exception.
 */
package cn.brivovia.game9.biz.packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.brivovia.game9.R;
import cn.brivovia.game9.model.pojo.AppEntry;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ApkInfoUtil {

	public static AppEntry getApkInfo(Context context, String filePath) {
		File file = new File(filePath);
		// Only existing files whose name ends in .apk, in any letter case, are parsed; other paths
		// return null.
		if (file.exists() && filePath.toLowerCase().endsWith(".apk")) {
			AppEntry appEntry = null;
			try {

				Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
				Object pkgParser = pkgParserCls.getConstructor(String.class).newInstance(filePath);
				DisplayMetrics dm = new DisplayMetrics();
				dm.setToDefaults();
				// The four-argument parsePackage signature is looked up reflectively; where it is
				// absent the exception is caught below and null is returned.
				Method parsePackagemethod = pkgParserCls.getDeclaredMethod("parsePackage", new Class[] { File.class, String.class, DisplayMetrics.class, int.class });
				Object pkgParserPkg = parsePackagemethod.invoke(pkgParser, new Object[] { new File(filePath), filePath, dm, 0 });
				if (pkgParserPkg == null) {
					return null;
				} else {
					Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
					// If the parsed package has no applicationInfo, appEntry stays null and null
					// is returned.
					if (appInfoFld.get(pkgParserPkg) != null) {
						ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
						Class assetMagCls = Class.forName("android.content.res.AssetManager");
						Object assetMagCt = assetMagCls.newInstance();
						Method assetMag_addAssetPathmtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class[] { String.class });
						assetMag_addAssetPathmtd.invoke(assetMagCt, new Object[] { filePath });
						Resources res = context.getResources();
						// A Resources built over the APK's own assets, with this app's display
						// metrics and configuration, lets resource ids from the archive be
						// resolved.
						Constructor resCt = Resources.class.getConstructor(new Class[] { assetMagCt.getClass(), res.getDisplayMetrics().getClass(),
								res.getConfiguration().getClass() });
						Resources newRes = (Resources) resCt.newInstance(new Object[] { assetMagCt, res.getDisplayMetrics(), res.getConfiguration() });

						PackageManager pm = context.getPackageManager();
						PackageInfo pInfo = pm.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);
						appEntry = new AppEntry();
						if (info == null) {
							return null;
						}
						Drawable icon = null;
						// An icon id of 0, or one that fails to load, falls back to
						// R.drawable.icon.
						if(info.icon != 0){
							try {
								icon = newRes.getDrawable(info.icon);
							} catch (Throwable e) {
								icon = newRes.getDrawable(R.drawable.icon);
							}
						}else {
							icon = newRes.getDrawable(R.drawable.icon);
						}
						appEntry.setIcon(icon);
						String label = null;
						if (info.labelRes != 0) {
							label = (String) newRes.getText(info.labelRes);
						} else {
							label = info.loadLabel(pm).toString();
							// With no label the file name minus its last extension is used:
							// "demo.apk" becomes "demo", and ".apk" is then appended, giving
							// "demo.apk".
							if (null == label || "".equals(label)) {
								String name = file.getName();
								label = name.substring(0,name.lastIndexOf("."));
							} 
						}
						appEntry.setLabel(label + ".apk");
						appEntry.setSourcePath(info.packageName);
						if (pInfo != null) {
							// The versionName is stored in the channel field and the versionCode
							// in the progress field; a versionCode of 0 marks the entry paused and
							// 1 marks it unpaused.
							appEntry.setChannel(pInfo.versionName);
							appEntry.setProgress(pInfo.versionCode);
							int downloadState = getInstallState(pm, appEntry.sourcePath, appEntry.getState());
							appEntry.setState(downloadState);
							if (appEntry.getProgress() == 0) {
								appEntry.setPaused(true);
							} else if (1 == appEntry.getProgress()) {
								appEntry.setPaused(false);
							}
						}
						appEntry.setFileSize(file.length());
						appEntry.setSavePath(filePath);
					}
				}
			} catch (Exception e) {
				Logger.log(e);
				return null;
			} finally {
				// Requests a garbage collection after every parse attempt, whether it succeeded or
				// failed.
				System.gc();
			}
			return appEntry;
		} else {
			return null;
		}
	}

	// 0: installed and up to date, 1: not installed, 2: installed but older than versionCode
	public static int getInstallState(PackageManager pm, String packageName, int versionCode) {
		int downloadState = 0;
		try {

			// Any lookup failure, such as the package not being found, yields state 1.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

			String pkgName = packageInfo.packageName;
			int installedVersionCode = packageInfo.versionCode;

			if (packageName.equals(pkgName)) {
				// State 0 whenever the given versionCode is not above the installed one: with 5
				// installed, 5 gives 0 and 7 gives 2.
				if (versionCode == installedVersionCode || versionCode <= installedVersionCode) {
					downloadState = 0;
				} else {
					downloadState = 2;
				}
			} else {
				downloadState = 1;
			}
		} catch (Exception e) {
			downloadState = 1;
		}

		return downloadState;
	}

}
