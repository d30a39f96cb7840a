/*
 * Pairs a shown home panel slot with its stat; slots are made through wrap or by subclasses such
 * as AdItem.
 */
package cn.brivovia.game9.model.parcel.home;

import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;

/**
 * One shown ad or game slot of a home panel, with the stat it reports; valid marks the slot whose
 * impression is currently counted.
 */
public class GameEntry {

    public final AdStatInfo game;
    /**
     * Starts false; nothing in this class sets it.
     */
    public boolean valid;

    protected GameEntry(AdStatInfo game) {
        this.game = game;
    }

    public static GameEntry wrap(AdStatInfo game) {
        return new GameEntry(game);
    }
}
