package cn.brivovia.game9.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ResultState objects from a Parcel. The raw-typed interface methods delegate to typed
 * helpers that call ResultState's Parcel constructor or allocate an array.
 */
final class ResultStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newResultStateArray(size);
    }

    public ResultState fromParcel(Parcel source) {
        return new ResultState(source);
    }

    public ResultState[] newResultStateArray(int size) {
        return new ResultState[size];
    }
}
