package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs CheckInInfo.CREATOR, used by CheckInCombineInfo when it reads its check-in part.
 * createFromParcel delegates to readParcel, and newArray delegates to createArray, which keeps the
 * element type CheckInInfo.
 */
final class CheckInInfoCreator implements Parcelable.Creator {
    @Override
    public CheckInInfo createFromParcel(Parcel parcel) {
        return readParcel(parcel);
    }

    @Override
    public CheckInInfo[] newArray(int i) {
        return createArray(i);
    }

    public CheckInInfo readParcel(Parcel parcel) {
        return new CheckInInfo(parcel);
    }

    public CheckInInfo[] createArray(int i) {
        return new CheckInInfo[i];
    }
}
