/*
 * Handles the result bundle of a combined game-info and update-info request on a pool thread. With
 * a positive length it stamps the refresh time, stores the game info through ShareUtils and sends
 * it to the back process. It then parses the update list and keeps it in preferences only when it
 * parses and has no "data" key, removing it otherwise. Finally it hands the object or null to the
 * manager's upgrade-list handling.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class GameAndUpdateInfosTask implements Runnable {
   final InstalledGamesManager manager;
   final Bundle bundle;

   GameAndUpdateInfosTask(InstalledGamesManager manager, Bundle bundle) {
      this.manager = manager;
      this.bundle = bundle;
   }

   @Override
   public void run() {
      SharedPreferences prefs = this.manager.app.getPrefs();
      SharedPreferences.Editor editor = prefs.edit();
      // A missing or zero length skips the save and the broadcast; the update list is still
      // processed.
      int length = this.bundle.getInt("length", 0);
      if(length > 0) {
         String gameInfos = this.bundle.getString("gameInfos");
         Logger.debug(gameInfos, new Object[0]);
         editor.putLong("update_game_info_last_time", System.currentTimeMillis());
         editor.commit();
         ShareUtils.saveGameInfo(this.manager.app, gameInfos);
         BackProcMessenger.sendMessage(EventType.UPDATE_GAME_INFO.ordinal(), gameInfos);
      }

      JSONObject result = null;
      String updateInfos = this.bundle.getString("gameUpdateInfos");
      StringBuilder logBuilder = (new StringBuilder()).append("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_AND_UPDATE_INFOS updateList result: ");
      Object shown;
      if(updateInfos == null) {
         shown = "null";
      } else {
         shown = updateInfos;
      }

      Logger.debug(logBuilder.append(shown).toString(), new Object[0]);
      // An empty string, a parse failure and a payload with a "data" key all end alike: the stored
      // list is removed and null reaches handleUpgradeAppList, which then reports a count of 0.
      if(!TextUtils.isEmpty(updateInfos)) {
         try {
            result = new JSONObject(updateInfos);
         } catch (JSONException e) {
            Logger.error((new StringBuilder("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_AND_UPDATE_INFOS JSONException:")).append(e).toString());
         }

         if(result != null) {
            if(!result.has("data")) {
               this.manager.app.getPrefs().edit().putString("pref_upgradable_apps", result.toString()).commit();
            } else {
               this.manager.app.getPrefs().edit().remove("pref_upgradable_apps").commit();
               result = null;
            }
         } else {
            this.manager.app.getPrefs().edit().remove("pref_upgradable_apps").commit();
         }
      } else {
         this.manager.app.getPrefs().edit().remove("pref_upgradable_apps").commit();
      }

      this.manager.handleUpgradeAppList(result);
   }
}
