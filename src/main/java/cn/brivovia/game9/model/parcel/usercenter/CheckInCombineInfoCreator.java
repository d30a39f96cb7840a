package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs CheckInCombineInfo.CREATOR. readParcel and createArray do the work; the interface methods
 * only forward.
 * Builds CheckInCombineInfo through its Parcel constructor. newArray returns a typed array so
 * callers can cast it.
 */
final class CheckInCombineInfoCreator implements Parcelable.Creator {
    @Override
    public CheckInCombineInfo createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }

    @Override
    public CheckInCombineInfo[] newArray(int i) {
        return createArray(i);
    }

    public CheckInCombineInfo readParcel(Parcel parcel) {
        return new CheckInCombineInfo(parcel);
    }

    public CheckInCombineInfo[] createArray(int i) {
        return new CheckInCombineInfo[i];
    }
}
