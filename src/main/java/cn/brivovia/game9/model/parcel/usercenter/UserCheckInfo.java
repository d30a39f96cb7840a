/*
 * Parcelable check-in flag, stored in the parcel as a single int.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the user has checked in today.
 */
public class UserCheckInfo implements Parcelable {

    public boolean checkIn;

    public UserCheckInfo() {
    }

    UserCheckInfo(Parcel p) {
        // Reads true for any nonzero int; writeToParcel writes only 1 or 0.
        this.checkIn = p.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.checkIn ? 1 : 0);
    }

    public static final Creator CREATOR = new UserCheckInfoCreator();
}
