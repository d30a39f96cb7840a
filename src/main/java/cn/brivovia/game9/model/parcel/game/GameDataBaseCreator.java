/*
 * Parcelable factory for GameDataBase that rebuilds instances through the package-private parcel
 * constructor and allocates typed arrays.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameDataBaseCreator implements Parcelable.Creator {
    @Override
    public GameDataBase createFromParcel(Parcel src) {
        return new GameDataBase(src);
    }

    @Override
    public GameDataBase[] newArray(int data_size) {
        return new GameDataBase[data_size];
    }
}
