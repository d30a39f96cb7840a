/*
 * An ad slot of a home panel, made only through wrap since the constructor is private; statInfo
 * reaches the stat without the inherited field.
 */
package cn.brivovia.game9.model.parcel.home;

import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;

/**
 * A home panel slot showing an ad; statInfo is the stat it reports (the same object as game).
 */
public class AdItem extends GameEntry {

    public final AdStatInfo statInfo;

    private AdItem(AdStatInfo statInfo) {
        super(statInfo);
        this.statInfo = statInfo;
    }

    public static AdItem wrap(AdStatInfo statInfo) {
        return new AdItem(statInfo);
    }
}
