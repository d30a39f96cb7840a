/*
 * Handles the answer to a game-id lookup for installed packages and runs as a Runnable. The answer
 * is merged into the JSON kept under pref_game_id_info while holding the manager's lock, or
 * replaces it when the request asked for the full set. The new ids and names are then copied onto
 * cached installed games, or the whole cache is rebuilt. Last, a game-info refresh is requested.
 * Any exception is logged and ends the run before that refresh.
 */
package cn.brivovia.game9.biz.download.impl;

import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.operation.GameIdParams;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 已安装包的游戏ID查询（1401）结果：存入 pref_game_id_info（整表查询时替换，否则合并），
 * 把ID和名称写到已安装游戏上，然后请求这些游戏的信息和升级列表。
 */
class GameSourceTask implements Runnable {
    final InstalledGamesManager manager;
    final Bundle bundle;
    final Request request;

    GameSourceTask(InstalledGamesManager manager, Bundle bundle, Request request) {
        this.manager = manager;
        this.bundle = bundle;
        this.request = request;
    }

    @Override
    public void run() {
        boolean reload;
        try {
            JSONObject result = new JSONObject(bundle.getString(GameIdParams.RESULT_KEY));
            // The request's own type parameter decides whether the answer is the full set or a
            // partial one.
            boolean full = request.getInt(GameIdParams.type) == GameIdParams.RESULT_FULL;
            // The lock covers only the read, merge and write of the preference, so two answers
            // cannot overwrite each other's merge. It is released before the in-memory games are
            // touched.
            manager.lock.lock();
            try {
                // A partial answer is laid over the stored one. For example, stored {"b":…} plus
                // answer {"a":…} gives {"a":…,"b":…}; a full answer starts from an empty object
                // and drops "b".
                JSONObject saved = full ? new JSONObject()
                        : new JSONObject(manager.app.getPrefs().getString("pref_game_id_info", "{}"));
                for (Iterator keys = result.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    saved.put(key, result.get(key));
                }
                // The existing-ids time stamp is reset on every full answer, but a partial answer
                // sets it only if it is missing, so merging does not push it forward.
                if (full || !saved.has("existing_gids_last_update_time")) {
                    saved.put("existing_gids_last_update_time", System.currentTimeMillis());
                }
                manager.app.getPrefs().edit()
                        .putString("pref_game_id_info", saved.toString())
                        .putLong("pref_game_list_last_update_time", System.currentTimeMillis())
                        .commit();
            } finally {
                manager.lock.unlock();
            }
            // A rebuild is needed when the answer replaces everything or when no id list has been
            // built yet; otherwise only the matching cached games are patched.
            reload = full || manager.gamesWithIdList == null;
            if (!reload) {
                for (Iterator keys = result.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    InstalledGameInfo game = (InstalledGameInfo) manager.installedGameMap.get(key);
                    JSONObject info = result.optJSONObject(key);
                    if (game != null && info != null) {
                        // Missing fields keep the game's current id and name, so a partial entry
                        // never blanks them out.
                        game.gameId = info.optInt("game_id", game.gameId);
                        game.gameName = info.optString("game_name", game.gameName);
                        manager.updateInstalledGame(game);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Pkg#InstalledGamesManager game id result Exception:" + e);
            return;
        }
        // The rebuild happens outside the try block, so it only runs after the preference was
        // saved without an exception.
        if (reload) {
            manager.initInstalledGameInfoListAndMap();
        }
        manager.requestGameInfoUpdate(null, null);
    }
}
