/*
 * Parcelable creator that rebuilds a StatInfo from a Parcel through its Parcel constructor and
 * allocates StatInfo arrays, whose slots start as null.
 */
package cn.brivovia.game9.biz.stat;

import android.os.Parcel;
import android.os.Parcelable;

final class StatInfoCreator implements Parcelable.Creator {
    StatInfoCreator() {
    }

    @Override
    public StatInfo createFromParcel(Parcel source) {
        return createStatInfo(source);
    }

    public StatInfo createStatInfo(Parcel source) {
        return new StatInfo(source);
    }

    @Override
    public StatInfo[] newArray(int size) {
        return createStatInfoArray(size);
    }

    public StatInfo[] createStatInfoArray(int size) {
        return (new StatInfo[size]);
    }
}
