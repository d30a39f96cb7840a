package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates UserAddressInfo from a Parcel. Arrays are UserAddressInfo[] rather than Object[], so a
 * cast of the result succeeds.
 */
final class UserAddressInfoCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }
    
    public UserAddressInfo readParcel(Parcel parcel) {
        return new UserAddressInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
    
    public UserAddressInfo[] createArray(int i) {
        return new UserAddressInfo[i];
    }
}
