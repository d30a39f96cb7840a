/*
 * Answers installed-package lookups keyed by package name. In IPC mode the map is fetched from the
 * background-process proxy and cached until a NOTIFY_INSTALLED_GAME_CHANGED message marks it
 * stale. Without IPC, each call reads the template manager's map directly. Every instance lookup,
 * except isGameInstalled, goes through getInstalledMap, so a null map means no package is
 * reported. The static helpers read preferences and a gzip asset and share no state with the
 * instance.
 */
package cn.brivovia.game9.biz.packagestate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InstalledGamesManager;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.ipc.IBackProcProxy;
import cn.brivovia.game9.module.ipc.IpcBridge;
import cn.brivovia.game9.module.log.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 查询已安装的程序
 */
public class InstalledGameManager implements MessageListener {

    /**
     * 是否使用消息机制
     */
    private boolean useIpc = true;

    /**
     * Starts true and stays true until a proxy fetch succeeds; onMessage sets it again.
     */
    private boolean needsReload = true;

    /**
     * 内存中的Map，用来提升性能
     */
    private Map cachedInstalledMap = null;

    private BrivoViaClientApplication app;

    public InstalledGameManager(boolean useIpc) {
        this.app = BrivoViaClientApplication.getInstance();
        this.useIpc = useIpc;

        // Only IPC mode caches, so only that mode listens for change messages.
        if (this.useIpc) {
            this.app.getEventCenter().addListener(EventType.NOTIFY_INSTALLED_GAME_CHANGED, this);
        }
    }

    /**
     * Returns an empty list rather than null when the map is unavailable.
     */
    public List getInstalledGames() {
        Map gamesMap = getInstalledMap();
        List games = new ArrayList();
        if (gamesMap != null) {
            games.addAll(gamesMap.values());
        }

        return games;
    }

    /**
     * 获取已安装的游戏
     */
    public Map getInstalledMap() {
        Map map = null;

        if (this.useIpc) {
            // A cached map is returned even if it is null, as long as needsReload is false.
            if (!this.needsReload) {
                map = cachedInstalledMap;
            } else {
                // 跨进程通信
                IBackProcProxy proxy = IpcBridge.getBackProcProxy();
                // With no proxy or on RemoteException, the method returns null and needsReload
                // stays true, so the next call retries.
                if (proxy != null) {
                    try {
                        // 获取所有已安装的游戏信息
                        map = proxy.getAll();

                        cachedInstalledMap = map;
                        needsReload = false;
                    } catch (RemoteException e) {
                        Logger.error("Pkg#getInstalledGameListMap error:" + e);
                    }
                }
            }
        } else {
            // This path does no caching.
            map = this.app.getTemplateManager().getInstalledGameMap();
        }

        return map;
    }

    /**
     * 获取某个安装的游戏
     */
    public InstalledGameInfo getInstalledGame(String pkgName) {
        InstalledGameInfo game = null;
        Map installedMap = getInstalledMap();
        if (installedMap != null) {
            game = (InstalledGameInfo) installedMap.get(pkgName);
        }

        return game;
    }

    /**
     * 已识别为游戏（有游戏ID）的已安装程序，按包名；已安装列表还未取到时为null
     */
    public Map getDownloadedInstalledGames() {
        Map installedMap = getInstalledMap();
        if (installedMap == null) {
            return null;
        }
        Map games = new java.util.HashMap();
        for (Object value : installedMap.values()) {
            InstalledGameInfo game = (InstalledGameInfo) value;
            // Only entries with a positive gameId count as games, and the result is re-keyed by
            // each game's packageName.
            if (game.gameId > 0) {
                games.put(game.packageName, game);
            }
        }
        return games;
    }

    public boolean isDownloadedGame(String pkgName) {
        InstalledGameInfo game = getInstalledGame(pkgName);
        return game != null && game.gameId > 0;
    }

    /**
     * 是否安装了当前游戏包
     */
    public boolean isInstalled(String pkgName) {
        // Returns false whenever the installed map is unavailable.
        return getInstalledMap() != null && getInstalledMap().containsKey(pkgName);
    }

    /**
     * 获取可更新的游戏数量
     *
     * @return 可更新的游戏数量
     */
    public static int getUpgradableCount() {
        // The count comes from JSON stored in preferences under pref_upgradable_apps.
        return InstalledGamesManager.countUpgradableApps(getUpgradableAppsJson());
    }

    private static JSONObject getUpgradableAppsJson() {
        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        String jsonString = prefs.getString("pref_upgradable_apps", null);

        return IoUtils.parseJsonObject(jsonString);
    }

    /**
     * 读取新版本标记，并将记录的版本号与当前版本号比较
     */
    public static boolean hasNewVersion() {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        boolean hasNewVersion = false;
        int oldVersion;
        try {
            hasNewVersion = app.getPrefs().getBoolean("pref_has_new_version", false);
            // If the flag is unset, the method returns false without reading the stored version.
            if (!hasNewVersion) {
                return hasNewVersion;
            }
            oldVersion = app.getPrefs().getInt("pref_old_version", 0);

            // True only when the stored version is at least the current one. Example: stored 12
            // and current 12 gives true; current 13 gives false. On an exception, the value
            // already held is returned.
            hasNewVersion = oldVersion >= BrivoViaClientApplication.versionCode;
        } catch (Exception e) {
            Logger.debug(e);
        }

        return hasNewVersion;
    }

    /**
     * 判断（状态是已安装的）游戏是否已安装
     */
    public boolean isGameInstalled(int gameId) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // This uses the download manager's list instead of this instance's map, and matches on
        // gameId.
        List allInstalledGame = app.getDownloadManager().getInstalledGames();
        ArrayList gameList = new ArrayList();

        for (Object aGame1 : allInstalledGame) {
            InstalledGameInfo game = (InstalledGameInfo) aGame1;
            gameList.add(game);
        }

        boolean isInstalled = false;
        for (Object aGame : gameList) {
            InstalledGameInfo game = (InstalledGameInfo) aGame;
            if (game.gameId == gameId) {
                isInstalled = true;
                break;
            }
        }

        return isInstalled;
    }

    /**
     * 从 assets 中读取压缩的过滤包名列表
     */
    public static ArrayList loadFilteredPackages(Context context) {
        ArrayList arrayList = new ArrayList();
        BufferedReader br = null;
        try {
            // The asset is gzip-compressed text with one package name per line. After a failure,
            // the lines read so far are returned.
            InputStream is = context.getAssets().open("filteredapps"); // GZIP
            InputStream zipInput = new GZIPInputStream(is);

            br = new BufferedReader(new InputStreamReader(zipInput));
            String line;
            while ((line = br.readLine()) != null) {
                arrayList.add(line);
            }
        } catch (Exception e) {
            Logger.error("Pkg#getFilteredPkgNameSet Exception:" + e);
            e.printStackTrace();
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(br);
        }

        return arrayList;
    }

    /**
     * 监听客户端消息
     */
    @Override
    public void onMessage(Message2 message) {
        switch (message.type) {
            // Only this message type is handled; it forces the next getInstalledMap call to
            // refetch through the proxy.
            case NOTIFY_INSTALLED_GAME_CHANGED:
                this.needsReload = true;
                break;
        }
    }
}
