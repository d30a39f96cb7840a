/*
 * Creates InterestedGame objects from a Parcel by passing it to InterestedGame's constructor that
 * takes a Parcel, which does all the field reading; newArray returns a typed array whose slots are
 * null.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class InterestedGameCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readInterestedGame(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newInterestedGameArray(size);
    }

    public InterestedGame readInterestedGame(Parcel input) {
        return new InterestedGame(input);
    }

    public InterestedGame[] newInterestedGameArray(int size) {
        return new InterestedGame[size];
    }
}
