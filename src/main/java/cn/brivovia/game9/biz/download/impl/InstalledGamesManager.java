/*
 * Keeps an in-memory view of installed third-party packages and of the subset whose game id is
 * cached in the "pref_game_id_info" preference, and issues the network requests that fill and
 * refresh that cache. Construction scans the package manager, joins the result with the cached ids
 * and registers for two alarms. onAlarm sends game-id or combined info requests, and
 * onRequestFinished hands result bundles to pool tasks that write preferences and call back into
 * handleUpgradeAppList. The ReentrantLock serializes read-modify-write of the game-id preference
 * and building request payloads from gamesWithIdList.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.packagestate.InstalledGameManager;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.IgnoreUpgradeDao;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.alarm.AlarmCenter;
import cn.brivovia.game9.module.alarm.AlarmListener;
import cn.brivovia.game9.module.alarm.AlarmUtils;
import cn.brivovia.game9.module.command.CommandListener;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.operation.GameIdParams;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks installed third-party packages and the subset with a known game id, and schedules id and
 * update requests through alarms 1001 and 1007. Network results arrive in the two RequestListener
 * callbacks.
 */
public class InstalledGamesManager implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener, AlarmListener, CommandListener {
   /**
    * Replaced as a whole by initInstalledGameInfoListAndMap and edited in place by
    * addInstalledGame and removeInstalledGame.
    */
   private ArrayList installedGameList = new ArrayList(0);
   /**
    * Holds the same entries as installedGameList, keyed by package name; the two must be changed
    * together.
    */
   Map installedGameMap = new HashMap(0);
   /**
    * Stays null until cached game ids are loaded; null gates the load-failure notice in onAlarm
    * and onRequestError and makes updateInstalledGame, removeInstalledGame and runUpgradeListTasks
    * do nothing.
    */
   ArrayList gamesWithIdList = null;
   /**
    * Shares its InstalledGameInfo objects with gamesWithIdList and installedGameMap, keyed by
    * package name.
    */
   Map gamesWithIdByPkg = null;
   /**
    * Held from requestAppList until the upload finishes: index 0 is a JSON object of app entries,
    * and index 1 is the string whose hash is saved to detect a changed list.
    */
   private String[] appListInfo = null;
   /**
    * Also taken from pool threads by GameInfoSaveTask.
    */
   final ReentrantLock lock = new ReentrantLock();
   BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
   /**
    * Package-name prefixes left out of the scan; null excludes nothing.
    */
   private ArrayList filteredPackages;

   /**
    * The filter prefixes must be loaded before the scan uses them, and the alarms are registered
    * only after the lists are built.
    */
   public InstalledGamesManager() {
      this.filteredPackages = InstalledGameManager.loadFilteredPackages(this.app);
      this.initInstalledGameInfoListAndMap();
      AlarmCenter.getInstance().registerListener(1001, this);
      AlarmCenter.getInstance().registerListener(1007, this);
   }

   /**
    * Builds a new list and map and swaps them in only after the whole scan, then joins them with
    * cached ids; a null package manager or package list gives empty collections.
    */
   public void initInstalledGameInfoListAndMap() {
      Logger.debug("Pkg#InstalledGamesManager start initInstalledGameInfoListAndMap");
      PackageManager packageManager = this.app.getPackageManager();
      Object packages = packageManager != null?packageManager.getInstalledPackages(0):null;
      if(packages == null) {
         packages = new ArrayList();
      }

      int size = ((List)packages).size();
      ArrayList list = new ArrayList(size);
      Map map = new HashMap(size);
      Iterator iterator = ((List)packages).iterator();

      // The nested loops skip each system app, each package of this client and each filtered
      // prefix; the branch at the end of the iterator publishes the results and returns.
      while(true) {
         PackageInfo packageInfo;
         do {
            do {
               if(!iterator.hasNext()) {
                  this.installedGameList = list;
                  this.installedGameMap = map;
                  this.initInstalledGameInfo(map);
                  Logger.debug("Pkg#InstalledGamesManager end initInstalledGameInfoListAndMap");
                  return;
               }

               packageInfo = (PackageInfo)iterator.next();
            } while(!this.isCandidatePackage(packageInfo));
         } while(this.isFilteredPackage(packageInfo.packageName));

         InstalledGameInfo gameInfo = new InstalledGameInfo(packageInfo, false);
         list.add(gameInfo);
         map.put(packageInfo.packageName, gameInfo);
      }
   }

   /**
    * Rebuilds the game-id list and map from the cached JSON object keyed by package name. An empty
    * preference returns before the collections are created, so they stay as they were (null on
    * first use); a parse error also leaves them as they were and is only logged.
    */
   private void initInstalledGameInfo(Map installedMap) {
      Logger.debug("Pkg#InstalledGamesManager start initInstalledGameInfo");

      try {
         String json = this.app.getPrefs().getString("pref_game_id_info", "");
         if(TextUtils.isEmpty(json)) {
            return;
         }

         JSONObject gameIdInfo = new JSONObject(json);
         this.gamesWithIdList = new ArrayList(0);
         this.gamesWithIdByPkg = new HashMap(0);
         String key;
         Iterator keys = gameIdInfo.keys();

         while(keys.hasNext()) {
            key = (String)keys.next();
            // Entries for packages no longer installed are deleted, but the refresh-time and
            // interval keys stored in the same object are kept.
            if(installedMap.containsKey(key)) {
               InstalledGameInfo gameInfo = (InstalledGameInfo)installedMap.get(key);
               this.applyGameInfoJson(gameIdInfo, gameInfo);
               this.gamesWithIdList.add(gameInfo);
               this.gamesWithIdByPkg.put(key, gameInfo);
            } else if(!"existing_gids_last_update_time".equals(key) && !GameIdParams.INTERVAL_KEY.equals(key)) {
               // the game is no longer installed
               ShareUtils.removeGameIdInfo(key);
            }
         }

         // The events are sent only when at least one installed package has a cached id.
         if(this.gamesWithIdList.size() > 0) {
            BackProcMessenger.sendMessage(EventType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED.ordinal(), this.gamesWithIdList);
            BackProcMessenger.sendMessage(EventType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable)null);
         }
      } catch (Exception e) {
         Logger.error("Pkg#InstalledGamesManager initInstalledGameInfo Exception:" + e);
      }

      Logger.debug("Pkg#InstalledGamesManager end initInstalledGameInfo");
   }

   // Skips system apps and this client's own packages.
   private boolean isCandidatePackage(PackageInfo packageInfo) {
      String packageName = packageInfo.packageName;
      // Flag bit 1 is ApplicationInfo.FLAG_SYSTEM; a package without applicationInfo counts as
      // non-system.
      boolean isSystemApp = packageInfo.applicationInfo != null && (packageInfo.applicationInfo.flags & 1) == 1;
      // startsWith also drops any package whose name merely begins with this app's package name.
      return !packageName.startsWith(this.app.getPackageName()) && !isSystemApp;
   }

   /**
    * Matching is by prefix: a filter entry "a.b" excludes both "a.b" and "a.b.c".
    */
   private boolean isFilteredPackage(String packageName) {
      if(null != this.filteredPackages) {
         Iterator iterator = this.filteredPackages.iterator();

         while(iterator.hasNext()) {
            String prefix = (String)iterator.next();
            if(packageName.startsWith(prefix)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Copies game_id and game_name only when present, leaving other fields untouched; an entry that
    * is not an object makes getJSONObject throw, which ends the whole load in
    * initInstalledGameInfo.
    */
   private void applyGameInfoJson(JSONObject gameIdInfo, InstalledGameInfo gameInfo) throws JSONException {
      if(gameIdInfo.has(gameInfo.packageName)) {
         JSONObject gameJson = gameIdInfo.getJSONObject(gameInfo.packageName);
         if(gameJson.has("game_id")) {
            gameInfo.gameId = gameJson.getInt("game_id");
         }

         if(gameJson.has("game_name")) {
            gameInfo.gameName = gameJson.getString("game_name");
         }
      }

   }

   /**
    * Uploads the app list when its fingerprint string is null, its hash differs from the saved
    * one, or force is set. The hash is saved only in onRequestFinished's 8001 branch, so a failed
    * upload is sent again on the next call.
    */
   public void requestAppList(boolean force) {
      SharedPreferences prefs = this.app.getPrefs();
      int lastHashCode = prefs.getInt("pre_key_app_list_hashcode", 0);
      this.appListInfo = PackageUtil.collectInstalledAppsInfo();
      if(this.appListInfo != null) {
         if(this.appListInfo[1] == null || this.appListInfo[1].hashCode() != lastHashCode || force) {
            try {
               JSONObject appsJson = new JSONObject(this.appListInfo[0]);
               JSONArray appArray = new JSONArray();
               Iterator keys = appsJson.keys();

               // Only the values of the app object are sent, as a JSON array; an empty object
               // sends nothing.
               while(keys.hasNext()) {
                  String appPkg = (String) keys.next();
                  appArray.put(appsJson.get(appPkg));
               }

               if(appArray.length() != 0) {
                  BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createAppListUploadRequest(appArray.toString()), this);
               }
            } catch (JSONException e) {
               Logger.logError(e);
            }
         }
      } else {
         Logger.debug("Notify#mAppList:null");
      }

   }

   /**
    * Collects installed packages for a game-id request under the lock; an empty collection returns
    * early and the finally block still releases the lock. The result type from collectGameInfos is
    * passed on with the request.
    */
   private void initGameProperties() {
      Logger.debug("Pkg#InstalledGamesManager start initPropertiesForInstalledGames");

      try {
         this.lock.lock();
         long now = System.currentTimeMillis();
         SharedPreferences prefs = this.app.getPrefs();
         // A missing preference becomes an empty object, so the first run finds no refresh time
         // and collects every package.
         JSONObject gameIdInfo = new JSONObject(prefs.getString("pref_game_id_info", "{}"));
         JSONArray gameArray = new JSONArray();
         int resultType = this.collectGameInfos(gameIdInfo, gameArray, "existing_gids_last_update_time", now);
         if(gameArray.length() <= 0) {
            return;
         }

         String gamesJson = gameArray.toString();
         this.requestGameIdInfo(gamesJson, resultType, 0);
      } catch (Exception e) {
         Logger.error("Pkg#InstalledGamesManager initPropertiesFromInstalledGame Exception:" + e);
      } finally {
         this.lock.unlock();
      }

      Logger.debug("Pkg#InstalledGamesManager end initPropertiesForInstalledGames");
   }

   /**
    * onRequestError reads new_game_source back under request type 1401, where the value 1
    * suppresses the load-failure notice.
    */
   public void requestGameIdInfo(String gamesJson, int resultType, int newGameSource) {
      Request request = RequestFactory.createGameIdRequest(gamesJson, resultType);
      request.put("new_game_source", newGameSource);
      this.app.getRequestSender().execute(request, this);
   }

   private void addStatForInstalledGames(StringBuilder gameList) {
      Logger.debug("Pkg#InstalledGamesManager start addStatForInstalledGames");
      // terminate the list with two backticks, replacing a trailing separator
      if(gameList.lastIndexOf("_") != -1) {
         // The last character is overwritten whatever it is: "a_b_" becomes "a_b``".
         gameList.setCharAt(gameList.length() - 1, '`');
         gameList.append('`');
      } else {
         gameList.append("``");
      }

      String gameListStr = gameList.toString();
      SharedPreferences prefs = this.app.getPrefs();
      String saved = prefs.getString("pref_gamelist", (String)null);
      // Only the hashes are compared; an equal hash leaves the saved list unchanged and adds no
      // stat.
      if(saved == null || saved.hashCode() != gameListStr.hashCode()) {
         prefs.edit().putString("pref_gamelist", gameListStr).commit();
         StatManager.getInstance().addStat(gameListStr);
      }

      Logger.debug("Pkg#InstalledGamesManager end addStatForInstalledGames");
   }

   /**
    * Records the start time, then broadcasts with setPackage so only receivers in this app's own
    * package get the intent.
    */
   final void notifyClientStartUp() {
      SharedPreferences prefs = this.app.getPrefs();
      prefs.edit().putLong("pre_key_client_start_up_last_time", (new Date()).getTime()).commit();
      Intent intent = new Intent();
      intent.setAction("cn.brivovia.game9.notifications.push.start.service");
      intent.setPackage(this.app.getPackageName());
      this.app.sendBroadcast(intent);
   }

   // Within the refresh interval only games without cached info are collected, otherwise all of them.
   private int collectGameInfos(JSONObject gameIdInfo, JSONArray gameArray, String timeKey, long now) throws JSONException {
      int resultType;
      Iterator iterator;
      InstalledGameInfo gameInfo;
      // With an interval of 3600000 and a refresh 1000000 ms ago, 1000000 < 3600000, so only
      // uncached packages go with RESULT_CACHED; once the interval has passed, every package goes
      // with RESULT_FULL. A time key with no interval key makes getLong throw.
      if(gameIdInfo.has(timeKey) && now - gameIdInfo.getLong(timeKey) < gameIdInfo.getLong(GameIdParams.INTERVAL_KEY)) {
         resultType = GameIdParams.RESULT_CACHED;
         iterator = this.installedGameList.iterator();

         while(iterator.hasNext()) {
            gameInfo = (InstalledGameInfo)iterator.next();
            if(!gameIdInfo.has(gameInfo.packageName)) {
               gameArray.put(GameUtil.buildInstalledGameJson(gameInfo));
            }
         }
      } else {
         // The for header sets RESULT_FULL, and its update step appends each game after the body
         // fetches it.
         for(resultType = GameIdParams.RESULT_FULL, iterator = this.installedGameList.iterator(); iterator.hasNext(); gameArray.put(GameUtil.buildInstalledGameJson(gameInfo))) {
            gameInfo = (InstalledGameInfo)iterator.next();
         }
      }

      return resultType;
   }

   /**
    * Saves one package's id and name: at once if the lock is free, else on a pool thread that
    * waits for it, so the caller never blocks. tryLock succeeds on a thread that already holds
    * this reentrant lock. The in-memory lists are not changed here.
    */
   public void addGameInfoToCollection(String packageName, int gameId, String gameName) {
      try {
         JSONObject gameInfoJson = new JSONObject();
         gameInfoJson.put("game_id", gameId);
         gameInfoJson.put("game_name", gameName);
         if(this.lock.tryLock()) {
            try {
               this.saveGameInfoToPrefs(packageName, gameInfoJson);
            } finally {
               this.lock.unlock();
            }
         } else {
            ThreadPools.runOnPool(new GameInfoSaveTask(this, packageName, gameInfoJson));
         }
      } catch (Exception e) {
         Logger.error("Pkg#InstalledGamesManager addGameInfoJsonToCollection Exception:" + e);
      }

   }

   /**
    * Replaces the package's entry in the id list and map, or adds it; does nothing until ids are
    * loaded. Removing the old object from the list first keeps one entry per package.
    */
   public void updateInstalledGame(InstalledGameInfo gameInfo) {
      if(this.gamesWithIdList != null && this.gamesWithIdByPkg != null) {
         if(this.gamesWithIdByPkg.containsKey(gameInfo.packageName)) {
            this.gamesWithIdList.remove(this.gamesWithIdByPkg.get(gameInfo.packageName));
         }

         this.gamesWithIdList.add(gameInfo);
         this.gamesWithIdByPkg.put(gameInfo.packageName, gameInfo);
         BackProcMessenger.sendMessage(EventType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable)null);
      }

   }

   /**
    * Rewrites the whole game-id JSON, replacing any existing entry for the package;
    * addGameInfoToCollection and GameInfoSaveTask call it with the lock held, so two saves cannot
    * drop each other's entry.
    */
   void saveGameInfoToPrefs(String packageName, JSONObject gameInfoJson) throws JSONException {
      SharedPreferences prefs = this.app.getPrefs();
      JSONObject allInfo = new JSONObject(prefs.getString("pref_game_id_info", "{}"));
      allInfo.put(packageName, gameInfoJson);
      prefs.edit().putString("pref_game_id_info", allInfo.toString()).commit();
   }

   @Override
   public boolean shouldTrigger(int alarmType) {
      boolean due = false;
      switch(alarmType) {
         case 1001:
            due = AlarmUtils.isTimeElapsed("pref_game_list_last_update_time", 0L, 86400000L);
            Logger.debug("alarm#ALARM_TYPE_GET_GAME_ID_BY_PKG:" + due, new Object[0]);
            break;
         case 1007:
            due = AlarmUtils.isTimeElapsed("pref_game_info_last_update_time", 0L, 300000L);
            Logger.debug("alarm#ALARM_TYPE_UPDATE_AND_INFOS:" + due, new Object[0]);
      }

      return due;
   }

   @Override
   public void onAlarm(int alarmType) {
      switch(alarmType) {
         case 1001:
            Logger.debug("handleAlarmEvent>>BrivoViaAlarmManager.ALARM_TYPE_GET_GAME_ID_BY_PKG", new Object[0]);
            if(NetworkMonitor.getNetworkType() != NetworkState.UNAVAILABLE) {
               this.app.getPrefs().edit().putBoolean("get_gameid_success", true).commit();
               this.initGameProperties();
            } else if(this.gamesWithIdList == null) {
               this.onGameIdLoadFailed();
            }
            break;
         case 1007:
            Logger.debug("handleAlarmEvent>>BrivoViaAlarmManager.ALARM_TYPE_UPDATE_AND_INFOS", new Object[0]);
            // Offline or in the background, 1007 falls back to a 1001 pass only when no ids are
            // loaded and the success flag is false or unset; otherwise it sends the combined
            // request for the loaded ids.
            if(NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE || !DeviceUtils.isAppInForeground()) {
               if(this.gamesWithIdList == null || this.gamesWithIdList.size() == 0) {
                  if(!this.app.getPrefs().getBoolean("get_gameid_success", false)) {
                     this.onAlarm(1001);
                  }
               }
               break;
            }

            this.requestGameInfoUpdate((JSONArray)null, (JSONArray)null);
      }

   }

   /**
    * With gameIds null it collects the ids above zero from the loaded games, and sends nothing if
    * none is found. The details array from buildGameJsonArray goes along, empty when no games are
    * loaded, and the update time is stamped only when a request is sent.
    */
   public void requestGameInfoUpdate(JSONArray gameIds, JSONArray games) {
      try {
         this.lock.lock();
         JSONArray array;
         if(gameIds == null && this.gamesWithIdList != null && this.gamesWithIdList.size() > 0) {
            array = new JSONArray();
            Iterator iterator = this.gamesWithIdList.iterator();

            while(iterator.hasNext()) {
               InstalledGameInfo gameInfo = (InstalledGameInfo)iterator.next();
               if(gameInfo.gameId > 0) {
                  array.put(gameInfo.gameId);
               }
            }

            gameIds = array;
         }

         array = this.buildGameJsonArray();
         if(array == null) {
            array = new JSONArray();
         }
         if(gameIds != null && gameIds.length() > 0) {
            long updateTime = ShareUtils.getGameInfoUpdateTime(this.app);
            Request request = RequestFactory.createGameInfoCombineRequest(gameIds.toString(), array.toString(), updateTime);
            this.app.getRequestSender().execute(request, this);
            SharedPreferences prefs = this.app.getPrefs();
            prefs.edit().putLong("pref_game_info_last_update_time", System.currentTimeMillis()).commit();
         }
      } catch (Exception e) {
         Logger.logError(e);
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Runs only when online with ids loaded; buildGameJsonArray then returns an array, but it is
    * empty if no game has an id above zero, and then nothing is sent.
    */
   public void runUpgradeListTasks() {
      if(NetworkMonitor.getNetworkType() != NetworkState.UNAVAILABLE && this.gamesWithIdList != null && this.gamesWithIdList.size() > 0) {
         try {
            this.lock.lock();
            JSONArray gameArray = this.buildGameJsonArray();
            if(gameArray.length() > 0) {
               String gamesJson = gameArray.toString();
               Request request = RequestFactory.createUpdatableAppsRequest(gamesJson);
               this.app.getRequestSender().execute(request, this);
            }
         } catch (Exception e) {
            Logger.error("Pkg#InstalledGamesManager runUpgradeListTasks Exception:" + e);
         } finally {
            this.lock.unlock();
         }
      }

   }

   /**
    * Returns null when no ids are loaded, else one object per game with an id above zero; loadCh
    * is called for each entry whose channelId is still null.
    */
   private JSONArray buildGameJsonArray() throws JSONException {
      if(this.gamesWithIdList != null && this.gamesWithIdList.size() > 0) {
         JSONArray array = new JSONArray();
         Iterator iterator = this.gamesWithIdList.iterator();

         while(iterator.hasNext()) {
            InstalledGameInfo gameInfo = (InstalledGameInfo)iterator.next();
            if(gameInfo.gameId > 0) {
               JSONObject gameJson = new JSONObject();
               gameJson.put("pkgName", gameInfo.packageName);
               gameJson.put("versionCode", gameInfo.versionCode);
               gameJson.put("gameId", gameInfo.gameId);
               if(gameInfo.channelId == null) {
                  gameInfo.loadCh();
               }

               gameJson.put("ch", gameInfo.channelId);
               array.put(gameJson);
            }
         }

         return array;
      } else {
         return null;
      }
   }

   /**
    * Every installed candidate package, by package name.
    */
   public Map getInstalledGameMap() {
      return this.installedGameMap;
   }

   /**
    * Null until game ids are loaded; returns the live map.
    */
   public Map getGamesWithIdByPkg() {
      return this.gamesWithIdByPkg;
   }

   /**
    * Drops the package from all four collections, announces the change and returns its game-id
    * entry or null. When ids were never loaded it does nothing and returns null, so the installed
    * list and map keep the package.
    */
   public InstalledGameInfo removeInstalledGame(String packageName) {
      if(this.gamesWithIdList != null && this.gamesWithIdByPkg != null) {
         InstalledGameInfo gameInfo = (InstalledGameInfo)this.gamesWithIdByPkg.remove(packageName);
         if(gameInfo != null) {
            this.gamesWithIdList.remove(gameInfo);
            this.gamesWithIdByPkg.remove(gameInfo.packageName);
            this.installedGameList.remove(gameInfo);
            this.installedGameMap.remove(gameInfo.packageName);
         }

         // Removes the installed entry for packages without a game id; for a package that had one,
         // the earlier removals make this a no-op.
         this.installedGameList.remove(this.installedGameMap.remove(packageName));
         BackProcMessenger.sendMessage(EventType.NOTIFY_INSTALLED_GAME_CHANGED.ordinal(), (Parcelable)null);
         return gameInfo;
      } else {
         return null;
      }
   }

   @Override
   public void onRequestFinished(Request request, Bundle bundle) {
      switch(request.getRequestType()) {
         case 1002:
            ThreadPools.runOnPool(new GameAndUpdateInfosTask(this, bundle));
            break;
         case 1201:
            ThreadPools.runOnPool(new GameUpdateInfosTask(this, bundle));
            break;
         case 1401:
            ThreadPools.runOnPool(new GameSourceTask(this, bundle, request));
            break;
         case 8001:
            if(this.appListInfo != null && !TextUtils.isEmpty(this.appListInfo[1])) {
               SharedPreferences prefs = this.app.getPrefs();
               prefs.edit().putInt("pre_key_app_list_hashcode", this.appListInfo[1].hashCode()).commit();
               this.appListInfo = null;
            }
      }

   }

   @Override
   public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
      switch(request.getRequestType()) {
         case 1401:
            boolean isNewGameSource = request.getInt("new_game_source") == 1;
            if(!isNewGameSource && this.gamesWithIdList == null) {
               this.onGameIdLoadFailed();
            }
         default:
      }
   }

   /**
    * Clearing the flag lets the next 1007 alarm, if offline or in the background, retry through
    * 1001.
    */
   private void onGameIdLoadFailed() {
      this.app.getPrefs().edit().putBoolean("get_gameid_success", false).commit();
      BackProcMessenger.sendMessage(EventType.GAME_ID_FOR_INSTALLED_GAMES_LOADED_FAILD.ordinal(), (Parcelable)null);
   }

   @Override
   public boolean onNotifyCommand(NotifyCommand cmd) {
      // Any notify command forces an app-list upload, skipping the hash check.
      this.requestAppList(true);
      return false;
   }

   /**
    * Appends without checking for an existing entry: the map replaces it, but the list then holds
    * both objects.
    */
   public void addInstalledGame(String packageName, InstalledGameInfo gameInfo) {
      if(this.installedGameList != null && this.installedGameMap != null) {
         this.installedGameList.add(gameInfo);
         this.installedGameMap.put(packageName, gameInfo);
      }

   }

   /**
    * Called by the response tasks with the stored update object or null. HAS_UPGRADE_APP_LIST goes
    * out only for a non-empty object, while the count is always sent, as 0 for null.
    */
   void handleUpgradeAppList(JSONObject result) {
      if(result != null && result.length() > 0) {
         BackProcMessenger.sendMessage(EventType.HAS_UPGRADE_APP_LIST.ordinal(), (Parcelable)null);
      }

      int count = countUpgradableApps(result);
      BackProcMessenger.sendMessage(EventType.UPDATE_UPGRADE_APP_COUNT.ordinal(), count);
   }

   // Number of upgradable apps, not counting the ignored ones.
   public static int countUpgradableApps(JSONObject result) {
      // Starts from the number of top-level keys and subtracts one for each ignored package that
      // is a key: 5 keys with 2 of them ignored gives 3.
      int count = result == null?0:result.length();
      if(count == 0) {
         return 0;
      } else {
         List ignored = ((IgnoreUpgradeDao) ServiceLocator.get(IgnoreUpgradeDao.class)).getIgnoredUpgrades();
         if(ignored != null && ignored.size() > 0) {
            String packageName;
            // The update step does the subtraction after each body fetches the next ignored name.
            for(Iterator iterator = ignored.iterator(); iterator.hasNext(); count = result.has(packageName)?count - 1:count) {
               packageName = (String)iterator.next();
            }
         }

         return count;
      }
   }
}
