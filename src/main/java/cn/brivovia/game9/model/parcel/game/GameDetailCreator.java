/*
 * Parcelable factory for GameDetail that rebuilds instances through the package-private parcel
 * constructor and allocates typed arrays.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameDetailCreator implements Parcelable.Creator {
    @Override
    public GameDetail createFromParcel(Parcel src) {
        return new GameDetail(src);
    }

    @Override
    public GameDetail[] newArray(int data_size) {
        return new GameDetail[data_size];
    }
}
