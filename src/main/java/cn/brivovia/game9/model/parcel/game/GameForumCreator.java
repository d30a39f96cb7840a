/*
 * Parcelable factory for GameForum that rebuilds instances through the parcel constructor and
 * allocates typed arrays.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameForumCreator implements Parcelable.Creator {
    @Override
    public GameForum createFromParcel(Parcel src) {
        return new GameForum(src);
    }

    @Override
    public GameForum[] newArray(int data_size) {
        return new GameForum[data_size];
    }
}
