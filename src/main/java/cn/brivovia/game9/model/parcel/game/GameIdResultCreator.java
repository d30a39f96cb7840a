/*
 * Parcelable factory for GameIdResult that rebuilds instances through the package-private parcel
 * constructor and allocates typed arrays.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameIdResultCreator implements Parcelable.Creator {
    GameIdResultCreator() {
    }

    @Override
    public GameIdResult createFromParcel(Parcel src) {
        return new GameIdResult(src);
    }

    @Override
    public GameIdResult[] newArray(int data_size) {
        return new GameIdResult[data_size];
    }
}
