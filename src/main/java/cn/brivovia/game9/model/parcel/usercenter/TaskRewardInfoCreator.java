package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs TaskRewardInfo.CREATOR. Instances are always rebuilt through the package-private Parcel
 * constructor.
 * Bridges the raw Creator interface to TaskRewardInfo. It unparcels through the Parcel constructor
 * and allocates TaskRewardInfo[] arrays.
 */
final class TaskRewardInfoCreator implements Parcelable.Creator {
    @Override
    public TaskRewardInfo createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }

    @Override
    public TaskRewardInfo[] newArray(int i) {
        return createArray(i);
    }

    public TaskRewardInfo readParcel(Parcel parcel) {
        return new TaskRewardInfo(parcel);
    }

    /**
     * The slots start as null.
     */
    public TaskRewardInfo[] createArray(int i) {
        return new TaskRewardInfo[i];
    }
}
