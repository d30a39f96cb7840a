/*
 * Parcelable wrapper for the U point value, passed as a single string.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's U points, as the server sends them.
 */
public class UserUPointInfo implements Parcelable {

    /**
     * Stored as a string rather than a number, so no numeric parsing or range check happens here.
     * A null value survives the parcel round trip.
     */
    public String uPoint;

    public UserUPointInfo() {
    }

    UserUPointInfo(Parcel p) {
        this.uPoint = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uPoint);
    }

    public static final Creator CREATOR = new UserUPointInfoCreator();
}
