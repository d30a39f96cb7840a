/*
 * Describes one installed game package. It is filled from a PackageInfo through load, optionally
 * followed by loadCh to read the channel from the APK, or from JSON through parse. It can also be
 * written to a Parcel. compareTo puts the most recently updated package first. Label and icon
 * lookups use a supplied PackageManager and fall back instead of throwing.
 */
package cn.brivovia.game9.model.pojo;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class InstalledGameInfo implements Parcelable,Comparable{

	
	/**
	 * Raw Comparable entry point; it casts and calls the typed overload, so comparing with any
	 * other type throws ClassCastException.
	 */
	public int compareTo(Object o) {
		return compareTo((InstalledGameInfo)o);
	}
	/**
	 * Starts at -1. parse overwrites it with 0 when the JSON has no usable gameId, because optInt
	 * defaults to 0.
	 */
	public int gameId = -1;
	public String gameName;
	public String channelId;
	public int flags;
	public String packageName;
	public String sourceDir;
	public String publicSourceDir;
	public long firstInstallTime;
	public long lastUpdateTime;
	public int versionCode;
	public String versionName;
	
	public NewGamePkgInfo newGamePkgInfo;

	public InstalledGameInfo() {

	}

	/**
	 * load runs first so sourceDir is set before loadCh reads the APK. With sync false the file is
	 * not opened and channelId stays null until loadCh is called.
	 */
	public InstalledGameInfo(PackageInfo packageInfo, boolean sync) {
		super();
		load(packageInfo);
		if(sync){
			loadCh();
		}
	}

	/**
	 * Only packageName, gameId and gameName are read; a missing string key becomes "" because
	 * optString returns a default rather than throwing.
	 */
	public static InstalledGameInfo parse(JSONObject jo) {
		InstalledGameInfo info = new InstalledGameInfo();

		info.packageName = jo.optString("packageName");
		info.gameId = jo.optInt("gameId");
		info.gameName = jo.optString("gameName");

		return info;

	}

	/**
	 * Only gameId and gameName are written. A failure inside put is logged, and the object built
	 * so far is still returned.
	 */
	public JSONObject toJsonObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("gameId", gameId);
			jo.put("gameName", gameName);
		} catch (Exception e) {
			Logger.error(e);
		}
		return jo;

	}

	/**
	 * Does nothing when sourceDir is null or empty, leaving channelId as it was.
	 */
	public void loadCh() {
		if (!TextUtils.isEmpty(sourceDir)) {
			this.channelId = GameUtil.readChannelFromApk(new File(sourceDir));
		}
	}
	/**
	 * A null packageInfo leaves every field unchanged. The label is resolved with the
	 * application-wide PackageManager, not with any argument.
	 */
	public void load(PackageInfo packageInfo){
		if(packageInfo!=null){
			gameName = packageInfo.applicationInfo.loadLabel(BrivoViaClientApplication.getInstance().getPackageManager()).toString();
			packageName = packageInfo.packageName;
			sourceDir = packageInfo.applicationInfo.sourceDir;
			publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
			// API level 9 added firstInstallTime and lastUpdateTime to PackageInfo; below it both
			// are set from the APK file's last-modified time.
			if (Build.VERSION.SDK_INT >= 9) {
				firstInstallTime = packageInfo.firstInstallTime;
				lastUpdateTime = packageInfo.lastUpdateTime;
			}else {
				firstInstallTime = (new File(this.sourceDir)).lastModified();
				lastUpdateTime = firstInstallTime;
			}
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			flags = packageInfo.applicationInfo.flags;
		}
	}
	/**
	 * A later lastUpdateTime sorts first. Equal times return 0.
	 */
	public int compareTo(InstalledGameInfo anotherBook){
		// For example, update times 2000 and 1000 give -1, so the 2000 entry comes first in an
		// ascending sort.
		return lastUpdateTime > anotherBook.lastUpdateTime ? -1 : (lastUpdateTime == anotherBook.lastUpdateTime ? 0 : 1);
	}
	/**
	 * Returns the package manager's label for packageName, or defaultAppLabel when the package is
	 * not installed or the label is null.
	 */
	public String loadLabel(PackageManager pm, String defaultAppLabel){
		String s = defaultAppLabel;
		try {
			CharSequence defAppLabel = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
			if(defAppLabel != null){
				s = defAppLabel.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn(e);
		}
		return s;
	}
	
	/**
	 * Logs a warning and returns null when the icon cannot be loaded, so callers must handle null.
	 */
	public Drawable loadIcon(PackageManager pm){
		Drawable icon = null;
		try {
			icon = pm.getApplicationIcon(packageName);
		} catch (Exception e) {
			Logger.warn( e);
		}
		return icon;
	}
	
	public static final Parcelable.Creator CREATOR = new InstalledGameInfoCreator();

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes newGamePkgInfo first, then the scalar fields in a fixed order that the reading side
	 * must follow. The flags argument goes to the nested parcelable; the flags field is written
	 * last as an ordinary int.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(this.newGamePkgInfo,flags);
		out.writeInt(gameId);
		out.writeString(gameName);
		out.writeString(this.channelId);
		out.writeString(this.packageName);
		out.writeString(this.sourceDir);
		out.writeString(this.publicSourceDir);
		out.writeLong(this.firstInstallTime );
		out.writeLong(this.lastUpdateTime);
		out.writeInt(this.versionCode);
		out.writeString(this.versionName);
		out.writeInt(this.flags);
	}

}
