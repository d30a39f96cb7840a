/*
 * Parcelable factory for GameStatus that rebuilds instances through the parcel constructor and
 * allocates typed arrays.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameStatusCreator implements Parcelable.Creator {
    @Override
    public GameStatus createFromParcel(Parcel src) {
        return new GameStatus(src);
    }

    @Override
    public GameStatus[] newArray(int data_size) {
        return new GameStatus[data_size];
    }
}
