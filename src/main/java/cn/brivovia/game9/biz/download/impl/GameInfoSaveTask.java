/*
 * Writes one package's game-id entry into preferences on a pool thread while holding the manager's
 * lock, so it cannot interleave with other code holding that lock; any failure is only logged.
 */
package cn.brivovia.game9.biz.download.impl;

import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

class GameInfoSaveTask implements Runnable {
   final InstalledGamesManager manager;
   final String gameName;
   final JSONObject gameInfo;

   GameInfoSaveTask(InstalledGamesManager manager, String gameName, JSONObject gameInfo) {
      this.manager = manager;
      this.gameName = gameName;
      this.gameInfo = gameInfo;
   }

   @Override
   public void run() {
      this.manager.lock.lock();

      try {
         this.manager.saveGameInfoToPrefs(this.gameName, this.gameInfo);
      } catch (Exception e) {
         Logger.error(e);
      } finally {
         this.manager.lock.unlock();
      }

   }
}
