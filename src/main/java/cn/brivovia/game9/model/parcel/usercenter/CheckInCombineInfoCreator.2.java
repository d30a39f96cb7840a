package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds CheckInCombineInfo through its Parcel constructor. newArray returns a typed array so
 * callers can cast it.
 */
final class CheckInCombineInfoCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }
    
    public CheckInCombineInfo readParcel(Parcel parcel) {
        return new CheckInCombineInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
    
    public CheckInCombineInfo[] createArray(int i) {
        return new CheckInCombineInfo[i];
    }
}
