package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * createFromParcel delegates to readParcel, and newArray delegates to createArray, which keeps the
 * element type CheckInInfo.
 */
final class CheckInInfoCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }
    
    
    public CheckInInfo readParcel(Parcel parcel) {
        return new CheckInInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
    
    public CheckInInfo[] createArray(int i) {
        return new CheckInInfo[i];
    }
}
