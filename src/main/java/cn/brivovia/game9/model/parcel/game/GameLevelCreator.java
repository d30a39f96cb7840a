/*
 * Parcelable factory for GameLevel that rebuilds instances through the parcel constructor and
 * allocates typed arrays.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameLevelCreator implements Parcelable.Creator {
    @Override
    public GameLevel createFromParcel(Parcel src) {
        return new GameLevel(src);
    }

    @Override
    public GameLevel[] newArray(int data_size) {
        return new GameLevel[data_size];
    }
}
