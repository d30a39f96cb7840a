/*
 * Parcelable.Creator for UserCenterInfo. createFromParcel goes through readParcel to the
 * package-private Parcel constructor, and newArray goes through createArray, which returns a typed
 * array of nulls of the requested length.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCenterInfoCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }
    
    public UserCenterInfo readParcel(Parcel parcel) {
        return new UserCenterInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
    
    public UserCenterInfo[] createArray(int i) {
        return new UserCenterInfo[i];
    }
}
