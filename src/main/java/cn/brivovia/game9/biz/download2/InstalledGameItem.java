/*
 * Holds one installed game for the installed-games list: its InstalledGameInfo, a label that
 * InstalledGamesAdapter caches, a new-item flag starting false, and a play time.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.model.pojo.InstalledGameInfo;

public class InstalledGameItem {
    public CharSequence label;
    final MyGamesFragment owner;
    public Long playTime;

    public InstalledGameInfo gameInfo;
    public boolean isNew;

    public InstalledGameItem(MyGamesFragment owner, InstalledGameInfo game) {
        this.owner = owner;
        this.isNew = false;
        this.gameInfo = game;
    }
}
