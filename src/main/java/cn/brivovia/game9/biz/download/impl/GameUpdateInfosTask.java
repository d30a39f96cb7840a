/*
 * Handles the bundle of an update-info-only request on a pool thread. It parses "gameUpdateInfos"
 * and stores it under the upgradable-apps preference only when it parsed and carries no "data"
 * key, removing that preference otherwise. The stored object, or null, is then passed to the
 * manager.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.SharedPreferences;
import android.os.Bundle;

import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class GameUpdateInfosTask implements Runnable {
   final InstalledGamesManager manager;
   final Bundle bundle;

   GameUpdateInfosTask(InstalledGamesManager manager, Bundle bundle) {
      this.manager = manager;
      this.bundle = bundle;
   }

   @Override
   public void run() {
      String updateInfos = this.bundle.getString("gameUpdateInfos");
      JSONObject parsed = null;

      try {
         parsed = new JSONObject(updateInfos);
         Logger.debug(parsed.toString(), new Object[0]);
      } catch (JSONException e) {
         Logger.error("Pkg#InstalledGamesManager onRequestFinished REQUEST_TYPE_GAME_UPDATE_INFOS JSONException:" + e);
      }

      SharedPreferences.Editor editor = this.manager.app.getPrefs().edit();
      JSONObject result = parsed;
      if(parsed != null) {
         if(!parsed.has("data")) {
            editor.putString("pref_upgradable_apps", parsed.toString());
            result = parsed;
         } else {
            editor.remove("pref_upgradable_apps");
            result = null;
         }
      } else {
         editor.remove("pref_upgradable_apps");
         result = parsed;
      }

      // One commit applies either the put or the remove before the manager is called.
      editor.commit();
      this.manager.handleUpgradeAppList(result);
   }
}
