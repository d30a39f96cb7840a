/*
 * Finds leftover APK files that browsers saved under this app's file-name prefix, and turns the
 * action and id encoded in their names into downloads, gift pages or activity pages.
 * scanDownloadDirs fills quickDownloadFiles, and processScannedFiles waits for it, sorts the files
 * oldest-first and hands them to QuickDownloadTask on a pool thread. That task calls back into
 * startMainActivity and the handle methods. A game pull queues an entry in pendingGameInfos, and
 * onGameInfoReceived fills these entries and starts every download once none is still empty. Game
 * ids are kept in SharedPreferences strings as underscore-wrapped tokens, newest first.
 */
package cn.brivovia.game9.biz.pullup;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.download.DownloadManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/* 扫描sd卡的目录中是否还没有下载完的游戏，并根据游戏的类型，来决定满不满足快速下载的条件 */
public class QuickDownloadManager
{
    /**
     * Entries holding gameId, overrideChId and gameInfo, queued by startMainActivity for action 1
     * with an empty gameInfo. onGameInfoReceived fills them and empties the list once every entry
     * has info.
     */
    private List pendingGameInfos;
    /**
     * Set false at the start of each scan and true on every return path of scanDownloadDirs.
     * processScannedFiles polls it.
     */
    private boolean scanFinished;

    /**
     * Every candidate file name must start with this text; QuickDownloadTask also cuts it off to
     * read the rest of the name.
     */
    public static String FILE_PREFIX = "brivovia_";
    /**
     * Created lazily by getInstance.
     */
    private static QuickDownloadManager instance = null;

    /**
     * APK files collected by collectApkFiles. It is set to null once the list is handed to
     * QuickDownloadTask, which then owns it.
     */
    private List quickDownloadFiles;

    public QuickDownloadManager()
    {
        this.quickDownloadFiles = new ArrayList();
        this.pendingGameInfos = new ArrayList();
        this.scanFinished = false;
    }

    // 检查目录中是否有在浏览器调起的游戏
    public boolean scanDownloadDirs()
    {
        // Cleared first so that a concurrent processScannedFiles keeps waiting until this scan
        // ends.
        this.scanFinished = false;
        SharedPreferences mPrefs = BrivoViaClientApplication.getInstance().getPrefs();
        // The flag key ends with the version name. Once processScannedFiles records a hit, later
        // scans in that version return false at once, and a new version scans again.
        boolean hasQuickDownloaded = mPrefs.getBoolean("pref_quick_downloaded" + PackageUtil.getVersionName(BrivoViaClientApplication.getInstance()), false);
        if (hasQuickDownloaded)
        {
            this.scanFinished = true;
            return false;
        }

        Logger.info("%s have not start quick download", "PullUp#");
        List dirsToScan = new ArrayList();
        // Public folders where common browsers and apps save downloads. Each one is scanned one
        // level deep only.
        String downloadPath = Environment.getExternalStoragePublicDirectory("Download").getAbsolutePath();
        String ucPath = Environment.getExternalStoragePublicDirectory("UCDownloads").getAbsolutePath();
        String besoPath = Environment.getExternalStoragePublicDirectory("360Browser/download").getAbsolutePath();
        String qqPath = Environment.getExternalStoragePublicDirectory("QQBrowser").getAbsolutePath();
        String chromePath = Environment.getExternalStoragePublicDirectory("download").getAbsolutePath();
        String flyflowPath = Environment.getExternalStoragePublicDirectory("baidu/flyflow/downloads").getAbsolutePath();
        String alipayPath = Environment.getExternalStoragePublicDirectory("com.eg.android.AlipayGphone/downloads").getAbsolutePath();
        String ucGameSdkPath = Environment.getExternalStoragePublicDirectory("/ucgamesdk/downloads").getAbsolutePath();

        dirsToScan.add(downloadPath);
        dirsToScan.add(ucPath);
        dirsToScan.add(besoPath);
        dirsToScan.add(qqPath);
        dirsToScan.add(chromePath);
        dirsToScan.add(flyflowPath);
        dirsToScan.add(alipayPath);
        dirsToScan.add(ucGameSdkPath);

        for (Iterator i$ = dirsToScan.iterator(); i$.hasNext();)
        {
            String dirToScan = (String)i$.next();
            File dirFile = new File(dirToScan);
            collectApkFiles(dirFile);
        }

        // Returns true only when at least one candidate was collected. scanFinished is set on both
        // paths so the waiting processScannedFiles stops.
        if ((this.quickDownloadFiles != null) && (this.quickDownloadFiles.size() > 0))
        {
            Logger.info("%s exist quick download, size:%d", new Object[] { "PullUp#", Integer.valueOf(this.quickDownloadFiles.size()) });
            this.scanFinished = true;

            return true;
        }
        Logger.info("%s not exist quick download", "PullUp#");
        this.scanFinished = true;

        return false;
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until scanDownloadDirs finishes. If no scan
     * ever runs on this instance it waits forever, so call it after or alongside scanDownloadDirs
     * and off the UI thread.
     */
    public void processScannedFiles()
    {
        // 等待扫描结束
        while (!this.scanFinished)
        {
            SystemClock.sleep(100L);
        }

        if ((this.quickDownloadFiles != null) && (this.quickDownloadFiles.size() > 0))
        {
            // Sorts by modification time ascending, so the newest file is last. QuickDownloadTask
            // reads that file to choose gift, share or game handling, and onGameInfoReceived later
            // starts the downloads in the reverse of this order.
            Collections.sort(this.quickDownloadFiles, new FileModifiedComparator(this));
            SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
            // Stores the per-version flag before the hand-off, so any later scan in this version
            // returns false immediately.
            prefs.edit().putBoolean("pref_quick_downloaded" + PackageUtil.getVersionName(BrivoViaClientApplication.getInstance()), true).commit();
            ThreadPools.runOnPool(new QuickDownloadTask(this, this.quickDownloadFiles));
            // Cleared so that a second call cannot start another task on the same list.
            this.quickDownloadFiles = null;
        }
    }

    /**
     * Looks only at the direct children of the folder and skips subfolders. A missing folder gives
     * a null listing and adds nothing, and any exception is logged so that one folder cannot stop
     * the scan of the others.
     */
    private void collectApkFiles(File file)
    {
        if (file == null)
            return;

        try
        {
            File[] files = file.listFiles();
            if ((files != null) && (files.length > 0))
            {
                for (File f : files)
                {
                    String[] fileNameToken = f.getName().split("_");

                    if (f.isDirectory())
                    {
                        Logger.info("%s getApkList file isDirectory, file path:%s", new Object[] { "PullUp#", f.getPath() });
                        continue;
                    }
                    // Example: brivovia_1_12345.apk matches, strips to brivovia_1_12345 and splits
                    // into three tokens, so it is added. The token check guarantees the action and
                    // id positions that QuickDownloadTask parses.
                    if ((f.getName().startsWith(FILE_PREFIX)) && (Pattern.matches("^(.*)_(\\d)_(\\d+)(.apk)$", f.getName())))
                    {
                        Logger.info("%s getApkList file is not Directory, add to file list", new Object[] { "PullUp#" });
                        String nameWithoutExt = stripExtension(f.getName());
                        String[] tokens = nameWithoutExt.split("_");
                        if ((tokens != null) && (tokens.length >= 3))
                            this.quickDownloadFiles.add(f);
                    }
                    else if ((!f.getName().startsWith(FILE_PREFIX)) || (!Pattern.matches("ninegame_g\\d{1}b\\d{2}m\\d{2}([a-zA-Z0-9_%=一-龥]{0,201})[a-zA-Z0-9]{4}(.apk)$", f.getName())))
                    {
                        // Reached when a name fails the first test and does not both start with
                        // the prefix and match the second pattern; such names are ignored.
                        continue;
                    }
                    else
                    {
                        this.quickDownloadFiles.add(f);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("%s getApkList Exception:%s", new Object[] { "PullUp#", e });
        }
    }

    /**
     * Wraps an id in underscores, so 12345 gives _12345_. Substring checks on the joined lists
     * therefore cannot match inside a longer id such as 112345, whose token is _112345_.
     */
    public static String gameIdToken(int gameId)
    {
        return "_" + gameId + "_";
    }

    /**
     * Appends the token to the showed list with no duplicate check.
     */
    public static void addShowedGameId(int gameId)
    {
        Logger.info("%s addedShowed gameId:d%", new Object[] { "PullUp#", Integer.valueOf(gameId) });
        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        String ids = prefs.getString("pref_key_from_notifictions_browser_showed", "");
        ids = ids + gameIdToken(gameId);
        prefs.edit().putString("pref_key_from_notifictions_browser_showed", ids).commit();
    }

    /**
     * String.replace removes every occurrence of the token, so duplicates appended earlier are all
     * cleared.
     */
    public static void removeShowedGameId(int gameId)
    {
        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
        String names = application.getPrefs().getString("pref_key_from_notifictions_browser_showed", "");
        names = names.replace(gameIdToken(gameId), "");
        application.getPrefs().edit().putString("pref_key_from_notifictions_browser_showed", names).commit();
        Logger.info("%s after remove gameId from show, is gameId for quickDownload:%s", new Object[] { "PullUp#", application.getPrefs().getString("pref_key_from_notifictions_browser_showed", "") });
    }

    /**
     * Reads the browser list; an empty or one-character stored string always gives false.
     */
    public static boolean isGameIdForQuickDownload(int gameId)
    {
        String ids = BrivoViaClientApplication.getInstance().getPrefs().getString("pref_key_from_notifictions_browser", "");
        Logger.info("%s isGameIdForQuickDownload, gameIdFromBrowser:%s, gameId:%d", new Object[] { "PullUp#", ids, Integer.valueOf(gameId) });
        return (ids != null) && (ids.length() > 1) && (ids.contains(gameIdToken(gameId)));
    }

    public static boolean isGameIdForPullUpDownload(int gameId)
    {
        String ids = BrivoViaClientApplication.getInstance().getPrefs().getString("pref_key_from_pullup_download", "");
        Logger.info("%s isGameIdForPullUpDownload, gameIdFromBrowser:%s, gameId:%d", new Object[] { "PullUp#", ids, Integer.valueOf(gameId) });
        return (ids != null) && (ids.length() > 1) && (ids.contains(gameIdToken(gameId)));
    }

    /**
     * True only when the game's token starts the list. recordAndStart and QuickDownloadTask
     * prepend new ids, so this picks out the most recently recorded game.
     */
    public static boolean isLastForQuickDownload(int gameId)
    {
        String lastId = BrivoViaClientApplication.getInstance().getPrefs().getString("pref_key_from_notifictions_browser", "");
        boolean isLast = (lastId != null) && (lastId.length() > 1) && (lastId.startsWith(gameIdToken(gameId)));
        Logger.info("%s isLastForQuickDownload, gameid:%s, isLastForQuickDownload:%b", new Object[] { "PullUp#", Integer.valueOf(gameId), Boolean.valueOf(isLast) });
        return isLast;
    }

    /**
     * Removes the id from the browser list and also from the showed list.
     */
    public static void removeSharedGameId(int gameId)
    {
        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
        String names = application.getPrefs().getString("pref_key_from_notifictions_browser", "");
        names = names.replace(gameIdToken(gameId), "");
        application.getPrefs().edit().putString("pref_key_from_notifictions_browser", names).commit();
        removeShowedGameId(gameId);
        Logger.info("%s after remove gameId from share, is gameId for quickDownload:%s", new Object[] { "PullUp#", application.getPrefs().getString("pref_key_from_notifictions_browser", "") });
    }

    /**
     * Removes the id from the pull-up list and also from the showed list.
     */
    public static void removePullUpGameId(int gameId)
    {
        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
        String names = application.getPrefs().getString("pref_key_from_pullup_download", "");
        names = names.replace(gameIdToken(gameId), "");
        application.getPrefs().edit().putString("pref_key_from_pullup_download", names).commit();
        removeShowedGameId(gameId);
        Logger.info("%s after remove gameId from share, is gameId for quickDownload:%s", new Object[] { "PullUp#", application.getPrefs().getString("pref_key_from_pullup_download", "") });
    }

    /**
     * With nothing pending, the server's info is wrapped with its gameId and downloaded at once.
     * Otherwise it is stored on the matching pending entry, and downloads start only when no other
     * entry still has an empty gameInfo. Example: A then B are pending and both empty. Info for B
     * fills B, but A is still empty, so nothing starts. Info for A then fills A, none is empty, so
     * B and then A are started and the list is cleared.
     */
    public void onGameInfoReceived(JSONObject gameInfo)
    {
        if (gameInfo == null)
            return;

        if ((this.pendingGameInfos == null) || (this.pendingGameInfos.size() == 0))
        {
            Logger.info("%s get quick download info from server:%s", new Object[] { "PullUp#", gameInfo.toString() });

            try
            {
                JSONObject infoToDownload = new JSONObject();
                infoToDownload.put("gameInfo", gameInfo);
                // A missing base object or gameId throws JSONException, which is logged, and
                // nothing is downloaded.
                infoToDownload.put("gameId", gameInfo.getJSONObject("base").getInt("gameId"));
                startQuickDownload(infoToDownload);
            }
            catch (JSONException localJSONException1)
            {
                Logger.error("%s add quick download from socket server exception:%s", new Object[] { "PullUp#", localJSONException1 });
            }
            return;
        }

        try
        {
            int gameId = gameInfo.getJSONObject("base").getInt("gameId");
            boolean hasNull = false;
            Iterator iterator = this.pendingGameInfos.iterator();
            while (iterator.hasNext())
            {
                JSONObject item = (JSONObject)iterator.next();
                if ((item.has("gameId")) && (item.getInt("gameId") == gameId))
                {
                    item.put("gameInfo", gameInfo);
                }
                else
                {
                    JSONObject itemInfo = item.getJSONObject("gameInfo");
                    if (itemInfo.length() == 0)
                    {
                        hasNull = true;
                    }
                }
            }

            if (!hasNull)
            {
                // Walks backwards, so the entry queued last, which comes from the newest file
                // given the sort, starts first.
                for (int i = this.pendingGameInfos.size() - 1; i > -1; i--)
                {
                    JSONObject item = (JSONObject)this.pendingGameInfos.get(i);
                    startQuickDownload(item);
                }
                this.pendingGameInfos.clear();
            }
        }
        catch (JSONException localJSONException2)
        {
            Logger.error("%s add quick download from scan sdcard JSONException:%s", new Object[] { "PullUp#", localJSONException2 });
        }
    }

    /**
     * Attaches click statistics for this game id to the info, builds a GameEntry and starts the
     * download. A null or empty entry is ignored, and a missing gameId is only logged.
     */
    public void startQuickDownload(JSONObject infoToDownload)
    {
        try
        {
            GameEntry entry = GameEntry.fromJson(GameUtil.buildStatParams(infoToDownload, StatHelper.buildStatObject("btn_down", "xqy_gsxz", infoToDownload.getInt("gameId") + "", "")));
            if ((entry == null) || (entry.isEmpty()))
                return;

            DownloadManager2.startDownload(entry, false, null);
        }
        catch (JSONException e)
        {
            Logger.error("%s add quick download start download JSONException:%s", new Object[] { "PullUp#", e });
        }
    }

    /**
     * Builds a single page from one file name's tokens, with the action at index 1 and the gift id
     * at index 2. It then deletes every file in the list, including files with other names. A
     * non-numeric token throws NumberFormatException to the caller.
     */
    void handleGiftFiles(String[] fileNameToken, List files)
    {
        PullUpInfo pullUpInfo = new PullUpInfo();
        pullUpInfo.action = Integer.parseInt(fileNameToken[1]);
        pullUpInfo.giftId = Long.parseLong(fileNameToken[2]);
        pullUpInfo.actionFrom = 0;
        startMainActivity(pullUpInfo);

        for (Iterator i$ = files.iterator(); i$.hasNext();)
        {
            File pullUpFile = (File)i$.next();
            pullUpFile.delete();
        }
    }

    /**
     * Cuts the text from the last dot onwards, so brivovia_1_12345.apk gives brivovia_1_12345.
     * Null, empty or dot-less names are returned unchanged.
     */
    public static String stripExtension(String file)
    {
        if ((file != null) && (file.length() > 0))
        {
            int dotIndex = file.lastIndexOf('.');
            if ((dotIndex > -1) && (dotIndex < file.length()))
            {
                file = file.substring(0, dotIndex);
            }
        }
        return file;
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized QuickDownloadManager getInstance()
    {
        if (instance == null)
            instance = new QuickDownloadManager();

        return instance;
    }

    /**
     * Dispatches on action: 5, 6 and 7 open the activity page, 4 opens the gift detail page for
     * giftId, and 1 queues a pending download entry and opens the game detail page. Any other
     * value does nothing.
     */
    public void startMainActivity(PullUpInfo pullUpInfo)
    {
        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
        Logger.info("%s startMainActivity", new Object[] { "PullUp#" });
        String url;

        switch (pullUpInfo.action)
        {
        case 7:
            openActivityPage(application, pullUpInfo);
            break;
        case 6:
            openActivityPage(application, pullUpInfo);
            break;
        case 5:
            openActivityPage(application, pullUpInfo);
            break;
        case 4:
            url = "file://" + application.getHtmlDirPath() + "/gift/detail.html?sceneId=" + pullUpInfo.giftId + "&pagetype=game_article&auto=true&a1=mhlb_" + pullUpInfo.actionFrom;
            NavigationUtil.quickDownload(1024, url);
            break;
        case 1:
            try
            {
                JSONObject infoToStart = new JSONObject();
                infoToStart.put("gameId", pullUpInfo.gameId);
                infoToStart.put("overrideChId", pullUpInfo.getChId());
                infoToStart.put("gameInfo", new JSONObject());
                // The empty gameInfo marks this entry as waiting; onGameInfoReceived holds back
                // all downloads until it is filled.
                this.pendingGameInfos.add(infoToStart);
            }
            catch (JSONException localJSONException)
            {
                Logger.error("%s startMainActivity get JSONException:%s", new Object[] { "PullUp#", localJSONException });
            }

            url = "file://" + application.getHtmlDirPath() + "/game/detail.html?gameId=" + pullUpInfo.gameId;
            // Only this game-detail URL passes through the application's URL mapping; the gift and
            // activity URLs are used as built.
            url = application.getUrlMapping().resolve(url);
            NavigationUtil.quickDownload(1006, url);
        default:
        }
    }

    /**
     * Actions 6 and 7 put the sharer's shareId into ucId, each with its own a1 tag. Action 5 uses
     * the current user's ucid and sets share to true. Any other action keeps ucId at 0 with the
     * default tag.
     */
    private void openActivityPage(BrivoViaClientApplication application, PullUpInfo pullUpInfo)
    {
        String a1 = "sjbhd_mhfxa";
        String action = "detail_activity";
        boolean share = false;
        int ucId = 0;
        if (6 == pullUpInfo.action)
        {
            ucId = pullUpInfo.shareId;
            a1 = "sjbhd_mhfxb";
        }
        else if (5 == pullUpInfo.action)
        {
            ucId = BrivoViaClientApplication.getInstance().getRequestManager().getInt("ucid", 0);
            share = true;
        }
        else if (7 == pullUpInfo.action)
        {
            ucId = pullUpInfo.shareId;
            a1 = "sjbhd_xlb";
        }

        String url = "file://" + application.getHtmlDirPath() + "/activity/main.html?ucId=" + ucId + "&pagetype=game_article&share=" + share + "&action=" + action + "&a1=" + a1 + "&a2=" + pullUpInfo.actionFrom + "&from=portal";

        NavigationUtil.quickDownload(1050, url);
    }

    /**
     * Works like handleGiftFiles, but token 2 is parsed as an int shareId and all listed files are
     * deleted afterwards.
     */
    final void handleShareFiles(String[] fileNameToken, List files)
    {
        PullUpInfo pullUpInfo = new PullUpInfo();
        pullUpInfo.action = Integer.parseInt(fileNameToken[1]);
        pullUpInfo.shareId = Integer.parseInt(fileNameToken[2]);
        pullUpInfo.actionFrom = 0;
        startMainActivity(pullUpInfo);

        for (Iterator i$ = files.iterator(); i$.hasNext();)
        {
            File pullUpFile = (File)i$.next();
            pullUpFile.delete();
        }
    }

    /**
     * For action 1, the game token is prepended to the browser list only if it is absent, then
     * removed from the showed list, and a game-detail stat is added. A share-record stat with
     * shareId and the user's ucid is added for every action before startMainActivity runs.
     */
    public void recordAndStart(PullUpInfo pullUpInfo)
    {
        if (1 == pullUpInfo.action)
        {
            BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
            String gameIdFromBrowser = application.getPrefs().getString("pref_key_from_notifictions_browser", "");
            if (!gameIdFromBrowser.contains(gameIdToken(pullUpInfo.gameId)))
                gameIdFromBrowser = gameIdToken(pullUpInfo.gameId) + gameIdFromBrowser;
            application.getPrefs().edit().putString("pref_key_from_notifictions_browser", gameIdFromBrowser).commit();
            removeShowedGameId(pullUpInfo.gameId);


            StatManager statManager = StatManager.getInstance();
            String param = "detail_game`xqy_gsxz`" + pullUpInfo.gameId + "`" + pullUpInfo.actionFrom;
            statManager.addStat(param);
        }
        StatManager statManager = StatManager.getInstance();
        String param = "sharerecord`" + pullUpInfo.shareId + "`" + BrivoViaClientApplication.getInstance().getRequestManager().getInt("ucid", 0) + "`0";
        statManager.addStat(param);

        startMainActivity(pullUpInfo);
    }

}
