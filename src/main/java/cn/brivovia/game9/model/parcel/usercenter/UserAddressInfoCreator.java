package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs UserAddressInfo.CREATOR. createFromParcel and newArray forward to readParcel and
 * createArray.
 * Creates UserAddressInfo from a Parcel. Arrays are UserAddressInfo[] rather than Object[], so a
 * cast of the result succeeds.
 */
final class UserAddressInfoCreator implements Parcelable.Creator {
    @Override
    public UserAddressInfo createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }

    @Override
    public UserAddressInfo[] newArray(int i) {
        return createArray(i);
    }

    public UserAddressInfo readParcel(Parcel parcel) {
        return new UserAddressInfo(parcel);
    }

    /**
     * The slots start as null.
     */
    public UserAddressInfo[] createArray(int i) {
        return new UserAddressInfo[i];
    }
}
