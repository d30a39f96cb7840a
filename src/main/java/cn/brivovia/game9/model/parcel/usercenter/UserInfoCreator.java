/*
 * A raw, untyped creator: createFromParcel returns Object, so callers must cast. newArray returns
 * a UserInfo array typed as Object[].
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unparcels UserInfo via its Parcel constructor.
 */
final class UserInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new UserInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new UserInfo[size];
    }
}
