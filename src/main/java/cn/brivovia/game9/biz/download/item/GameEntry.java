/*
 * Holds one game row for lists and downloads, backed either by a server Game (optionally with ad
 * statistics) or by a DownloadRecord, plus UI flags such as selected, pending and followed.
 * Getters for id, name, icon, package, category, version and size try the Game first, then the
 * record, then a default of empty string or zero. buildDownloadRecords turns a Game into download
 * records for the main package and each data package, fills in their file paths and caches the
 * main record on the entry. Factory methods cover empty placeholders, records, games and two JSON
 * shapes.
 */
package cn.brivovia.game9.biz.download.item;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Dpkg;
import cn.brivovia.game9.model.parcel.game.base.Event;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.game.base.Gbase;
import cn.brivovia.game9.model.parcel.game.base.Gpkg;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.download.DownloadManager2;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameEntry {
    private Game game;
    private AdStatInfo gameStat;
    /**
     * Raw statistics value taken from JSON in fromJson; its type depends on what the JSON held.
     */
    private Object statInfo;
    private DownloadRecord downloadRecord;
    private boolean selected;
    private boolean pending;
    private boolean followed;
    private String label;
    private CharSequence customDesc;
    /**
     * Set only by empty(), which creates an entry with neither a game nor a record.
     */
    private boolean empty;
    /**
     * Copied from gpkg.isOld when the entry is built from a game; stays false when that lookup
     * fails.
     */
    private boolean old;

    /**
     * Entries are created only through the static factories below.
     */
    private GameEntry() {

    }

    public static GameEntry empty() {
        GameEntry e = new GameEntry();
        e.empty = true;
        return e;
    }

    public static GameEntry fromDownloadRecord(DownloadRecord dr) {
        GameEntry e = new GameEntry();
        e.downloadRecord = dr;
        return e;
    }

    /**
     * The AdStatInfo kept here is what FollowCallback reads to record a booking statistic; the
     * other factories leave it null.
     */
    public static GameEntry fromGameStat(Game g, AdStatInfo s) {
        GameEntry e = new GameEntry();
        e.game = g;
        e.gameStat = s;
        // A null game or gpkg throws here; the exception is swallowed and old stays false.
        try{
            e.old =g.gpkg.isOld;
        }catch(Exception ex){
        }
        return e;
    }

    public static GameEntry fromGame(Game g) {
        GameEntry e = new GameEntry();
        e.game = g;
        try{
            e.old =g.gpkg.isOld;
        }catch(Exception ex){
        }
        return e;
    }

    private Bundle extras;

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    private int position;
    public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Rank and position are plain values set by callers; nothing in this class derives them.
	 */
	private int rank;

	public boolean isEmpty() {
        return empty;
    }

    public Object getStatInfo() {
        return statInfo;
    }

    public void setStatInfo(Object statInfo) {
        this.statInfo = statInfo;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCustomDesc(CharSequence customDesc) {
        this.customDesc = customDesc;
    }

    public AdStatInfo getGameStat() {
        return gameStat;
    }

    /**
     * Picks the first available text: the custom description, then a non-empty ad word, then the
     * base instruction (which may itself be null), else an empty string. Needs a game unless
     * customDesc is set.
     */
    public CharSequence getDescription() {
        if (customDesc != null) {
            return customDesc;
        }
        if (game.adm != null && !StringUtils.isEmpty(game.adm.adWord)) {
            return game.adm.adWord;
        }
        if (game.gbase != null) {
            return game.gbase.instruction;
        }
        return "";
    }

    public boolean hasActiCode() {
        if (game.gbase != null) {
            return game.gbase.hasActiCode;
        }
        return false;
    }

    public int getGifting() {
        if (game.gbase != null) {
            return game.gbase.gifting;
        }
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getGameType() {
        return game.getGameType();
    }

    public boolean isFollowEnable() {
        return game.gbase.isFollowEnable;
    }

    public String getHotValue() {
        if (game.gbase != null) {
            return game.gbase.hotValue;
        }
        return null;
    }

    public int getTrend() {
        if (game.gbase != null) {
            return game.gbase.trend;
        }
        return 0;
    }

    public String getServerUrl() {
        if (game.gbase != null) {
            return game.gbase.svrUrl;
        }
        return null;
    }

    public String getDownloadUrl() {
        if (game.gpkg != null) {
            return game.gpkg.downUrl;
        }
        return null;
    }

    public int getDownstatWeek() {
        if (game.gbase != null) {
            return game.gbase.downstatWeek;
        }
        return 0;
    }


    /**
     * A label set by the caller wins. Otherwise the category is shown, with the formatted size
     * appended when positive: category "RPG" with a size above zero gives "RPG | " plus the
     * formatted size, size 0 gives "RPG", and an empty category gives "" whatever the size.
     */
    public String getDisplayInfo() {
        if (label != null) {
            return label;
        }
        String category = getCategory();
        if (StringUtils.isEmpty(category))
            return "";
        long fs = getFileSize();
        return category + (fs <= 0 ? "" : " | " + FileUtils.formatSize(fs));
    }

    /**
     * Game data wins over the download record; with neither, the empty string is returned.
     */
    public String getCategory() {
        return game != null ? game.getCategory() :
                downloadRecord != null ? downloadRecord.category : "";
    }

    public int getGameId() {
        return game != null ? game.getGameId() :
                downloadRecord != null ? downloadRecord.gameId : 0;
    }

    /**
     * Ids of zero or below, including the default when there is no source, become an empty string.
     */
    public String getGameIdString() {
        int id = getGameId();
        return id > 0 ? String.valueOf(id) : "";
    }

    public String getGameName() {
        return game != null ? game.getGameName() :
                downloadRecord != null ? downloadRecord.appName : "";
    }

    public String getIconUrl() {
        return game != null ? game.getIconUrl() :
                downloadRecord != null ? downloadRecord.appIconUrl : "";
    }

    public String getPackageName() {
        return game != null ? game.getPackageName() :
                downloadRecord != null ? downloadRecord.pkgName : "";
    }

    /**
     * Unlike the fallback getters, these three read the game directly, so they require an entry
     * backed by a game.
     */
    public Gpkg getGpkg() {
        return game.gpkg;
    }

    public Event getEvent() {
        return game.event;
    }

    public Gbase getGbase() {
        return game.gbase;
    }

    public int getVersionCode() {
        return game != null ? game.getVersionCode() :
                downloadRecord != null ? downloadRecord.versionCode : 0;
    }

    public long getFileSize() {
        return game != null ? game.getGameFileSize() :
                downloadRecord != null ? downloadRecord.fileLength : 0L;
    }

    /**
     * 0: 已安装且不低于此版本，1: 未安装，2: 已安装较旧的版本
     */
    public int getInstallState() {
        InstalledGameInfo installed = BrivoViaClientApplication.getInstance().getDownloadManager().getInstalledGame(getPackageName());
        if (installed == null) {
            return 1;
        }
        // Equal version codes count as up to date: installed 12 against entry 12 gives 0, while
        // installed 11 gives 2.
        return installed.versionCode >= getVersionCode() ? 0 : 2;
    }

    public DownloadRecord getDownloadRecord() {
        return downloadRecord;
    }

    public void setDownloadRecord(DownloadRecord dr) {
        downloadRecord = dr;
    }

    /**
     * Without a record there is nothing to update, so the call is ignored.
     */
    public void setDownloadState(int state) {
        if (downloadRecord != null) {
            downloadRecord.downloadState = state;
        }
    }

    public void startDownload() {
        DownloadActionHelper.prepare(this);
    }

    public void pauseDownload() {
        DownloadActionHelper.prepare(this);
    }


    /**
     * An existing record is returned on its own. Otherwise both gbase and gpkg must be present, or
     * the result is null.
     */
    public List buildDownloadRecords() {
        List downloadlist;
        if (downloadRecord != null) {
            downloadlist = new ArrayList(1);
            downloadlist.add(downloadRecord);
        } else if (game.gbase != null && game.gpkg != null) {
            // One record for the main package plus one per data package: with two dpkgs this is 3,
            // where index 0 is the apk and indices 1 and 2 take dpkgs 0 and 1.
            int downloadCount = (game.gpkg.dpkgs != null ? game.gpkg.dpkgs.size() + 1 : 1);
            downloadlist = new ArrayList(downloadCount);

            for (int i = 0; i < downloadCount; i++) {
                DownloadRecord dr = new DownloadRecord();
                dr.gameId = game.gbase.id;
                dr.appName = game.gbase.name;
                dr.category = game.gbase.category;
                dr.appIconUrl = game.gbase.logourl;
                dr.gameType = (game.gbase.issimple ? 0 : 1);
                dr.pkgName = game.gpkg.packageName;
                dr.versionName = game.gpkg.versionName;
                dr.versionCode = game.gpkg.orgVersionCode;
                // Falls back to the current id when no positive old id is known.
                dr.oldGameId = (game.gbase.oldId > 0 ? game.gbase.oldId : game.gbase.id);
                dr.chId = getChannelId();
                dr.downloadState = 0;
                dr.errorState = 100;
                if (i == 0) {
                    dr.type = 0;
                    dr.id = game.gpkg.id;
                    dr.fileLength = game.gpkg.fileSize;
                    dr.appUrl = game.gpkg.downUrl;
                } else {
                    dr.type = 1;
                    dr.id = ((Dpkg) game.gpkg.dpkgs.get(i - 1)).id;
                    dr.fileLength = ((Dpkg) game.gpkg.dpkgs.get(i - 1)).fileSize;
                    dr.appUrl = ((Dpkg) game.gpkg.dpkgs.get(i - 1)).downUrl;
                    // The data package install path is carried in versionUpdateDesc and rewritten
                    // by fillDownloadPaths.
                    dr.versionUpdateDesc = ((Dpkg) game.gpkg.dpkgs.get(i - 1)).datapkgInstallPath;
                }
                // Paths are built from pkgName, versionCode, id, type and the icon url, so this
                // call must come after the field assignments above.
                fillDownloadPaths(dr);
                if (i == 0) {
                    // Only the main package record is cached, so a later call returns that single
                    // record and no data package records.
                    setDownloadRecord(dr);
                }
                downloadlist.add(dr);
            }
        } else {
            downloadlist = null;
        }
        return downloadlist;
    }

    /**
     * Main package: root/pkg.versionCode_id.apk, e.g. pkg "com.a", versionCode 12, id 345 gives
     * root/com.a.12_345.apk. Data package: root/com.a.12_678.zip for data package id 678, so two
     * data packages of a game get two files.
     */
    private void fillDownloadPaths(DownloadRecord dr) {
        if (dr != null) {
            String root = GameUtil.getApkDir(BrivoViaClientApplication.getInstance()).toString();
            // Slashes and backslashes become underscores so the name cannot add directories; a
            // null name becomes "null".
            String pkgFilePart = toFileNamePart(dr.pkgName);
            if (dr.type == 0) {
                dr.appDestPath = IoUtils.newStringBuilder().append(root).append('/').append(pkgFilePart).append('.').append(dr.versionCode).append('_').append(dr.id).append(".apk").toString();
            } else {
                dr.appDestPath = IoUtils.newStringBuilder().append(root).append('/').append(pkgFilePart).append('.').append(dr.versionCode).append('_').append(dr.id).append(".zip").toString();

                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // A non-empty install path without a ".." segment has its SDCARD_PATTERN matches
                // replaced by the external storage path. A path like "../x", or an empty one,
                // falls back to the obb directory on external storage.
                if ((dr.versionUpdateDesc != null) && (dr.versionUpdateDesc.length() > 0)
                        && !hasParentSegment(dr.versionUpdateDesc)) {
                    Matcher matcher = DownloadManager2.SDCARD_PATTERN.matcher(dr.versionUpdateDesc);
                    dr.versionUpdateDesc = matcher.replaceAll(sdPath);
                } else {
                    dr.versionUpdateDesc = (sdPath + "/Android/obb");
                }
            }
            if ((dr.appIconUrl != null) && (dr.appIconUrl.length() > 0)) {
                URI uri = URI.create(dr.appIconUrl);
                String path = uri.getPath();
                // The substring keeps the leading slash, so an icon url path /a/b/logo.png makes
                // the destination the icon directory followed by /logo.png.
                String fileName = path.substring(path.lastIndexOf('/'));
                root = GameUtil.getIconDir(BrivoViaClientApplication.getInstance()).toString();
                dr.appIconDestPath = IoUtils.newStringBuilder().append(root).append(fileName).toString();
            }
        }
    }

    private static String toFileNamePart(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    /**
     * Splits on either separator and matches whole segments only: a\..\b contains one, while a..b
     * does not.
     */
    private static boolean hasParentSegment(String path) {
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A default-channel package uses its override id when set, else the application's channel;
     * otherwise the package's numeric chId is used as text. A non-empty id not already in the
     * formatted shape goes through GameUtil.formatChannelId.
     */
    private String getChannelId() {
        String chId = null;
        if (game.gpkg.isDefaultCh) {
            if (StringUtils.isEmpty(game.gpkg.overrideChId))
                chId = GameUtil.getChannelId(BrivoViaClientApplication.getInstance());
            else {
                chId = game.gpkg.overrideChId;
            }
        } else {
            chId = String.valueOf(game.gpkg.chId);
        }
        if ((!TextUtils.isEmpty(chId)) && (!GameUtil.isFormattedChannelId(chId))) {
            chId = GameUtil.formatChannelId(chId);
        }
        return chId;
    }

    /**
     * Returns null for a null object. The gameInfo object and the overrideChId string go to the
     * Game parser, and statInfo is kept as whatever raw value opt returns.
     */
    public static GameEntry fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        GameEntry e = new GameEntry();
        e.game = Game.parseGameInfoJSONObject(json.optJSONObject("gameInfo"), json.optString("overrideChId"));
        e.statInfo = json.opt("statInfo");
        try{
            e.old =e.game.gpkg.isOld;
        }catch(Exception ex){
        }
        return e;
    }

    /**
     * Builds a minimal Game from flat fields; missing keys take the opt defaults of empty string,
     * zero or false. old is not read here and stays false.
     */
    public static GameEntry fromJsonPackage(JSONObject json, String packageName, String gameName) {
        if (json == null) {
            return null;
        }
        GameEntry e = new GameEntry();
        e.game = new Game();
        e.game.gbase = new Gbase();
        e.game.gpkg = new Gpkg();
        e.game.gbase.name = gameName;
        e.game.gpkg.packageName = packageName;

        e.game.gbase.logourl = json.optString("gameIcon");
        e.game.gbase.id = json.optInt("gameId");
        e.game.gbase.issimple = json.optBoolean("isSimple");
        e.game.gbase.isFollowEnable = json.optBoolean("isFollowEnable");
        e.game.gbase.category = json.optString("category");

        e.game.gpkg.id = json.optInt("pkgId");
        e.game.gpkg.downUrl = json.optString("downloadUrl");
        e.game.gpkg.fileSize = json.optLong("fileSize");
        e.game.gpkg.orgVersionCode = json.optInt("versionCode");
        e.game.gpkg.versionName = json.optString("versionName");
        e.game.gpkg.lowVer = json.optString("lowVer");
        e.game.gpkg.highVer = json.optString("highVer");
        e.game.gpkg.targetVer = json.optString("targetVer");

        e.game.gpkg.description = json.optString("description");

        // The dpkgs list is created only for a non-empty array, and elements that Dpkg.parse2
        // turns into null are skipped, so the list can be shorter than the array.
        JSONArray dataPkgs = json.optJSONArray("dataPkgsField");
        int l = dataPkgs != null ? dataPkgs.length() : 0;
        if (l > 0) {
            e.game.gpkg.dpkgs = new ArrayList<Dpkg>(l);
            for (int i = 0; i < l; i++) {
                JSONObject o = dataPkgs.optJSONObject(i);
                Dpkg dpkg = Dpkg.parse2(o);
                if (dpkg != null) {
                    e.game.gpkg.dpkgs.add(dpkg);
                }
            }
        }

        return e;
    }

    @Override
    public String toString() {
        // Concatenates without separators: id 12, name Foo and package com.a give "12Foocom.a".
        return game != null ? game.getGameId() + game.getGameName() + game.getPackageName() : super.toString();
    }

    public boolean isOld() {
        return old;
    }

    public void setOld(boolean old) {
        this.old = old;
    }
}
