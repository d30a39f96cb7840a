/*
 * Parcelable.Creator for UserCheckInfo, with the same shape. createFromParcel goes through
 * readParcel to UserCheckInfo's Parcel constructor, and newArray goes through createArray to a
 * typed array of nulls of the requested length.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCheckInfoCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }
    
    public UserCheckInfo readParcel(Parcel parcel) {
        return new UserCheckInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
    
    public UserCheckInfo[] createArray(int i) {
        return new UserCheckInfo[i];
    }
}
