/*
 * Parcelable creator that rebuilds a PullUpInfo by reading int, int, long, int and int in that
 * sequence. Changing the order or a type on either side shifts every later field.
 */
package cn.brivovia.game9.biz.pullup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 按PullUpInfo.writeToParcel的顺序读回
 */
final class PullUpInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        PullUpInfo info = new PullUpInfo();
        info.gameId = source.readInt();
        info.action = source.readInt();
        info.giftId = source.readLong();
        info.shareId = source.readInt();
        info.actionFrom = source.readInt();
        return info;
    }

    @Override
    public Object[] newArray(int size) {
        // The array is typed as PullUpInfo so the platform can fill it with rebuilt objects.
        return new PullUpInfo[size];
    }
}
