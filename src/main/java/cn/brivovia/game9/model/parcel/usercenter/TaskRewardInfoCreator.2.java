package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bridges the raw Creator interface to TaskRewardInfo. It unparcels through the Parcel constructor
 * and allocates TaskRewardInfo[] arrays.
 */
final class TaskRewardInfoCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }
    
    public TaskRewardInfo readParcel(Parcel parcel) {
        return new TaskRewardInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
    
    public TaskRewardInfo[] createArray(int i) {
        return new TaskRewardInfo[i];
    }
}
