/*
 * Parcelable factory for GameStrategy that rebuilds instances through the parcel constructor and
 * allocates typed arrays.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameStrategyCreator implements Parcelable.Creator {
    @Override
    public GameStrategy createFromParcel(Parcel src) {
        return new GameStrategy(src);
    }

    @Override
    public GameStrategy[] newArray(int data_size) {
        return new GameStrategy[data_size];
    }
}
