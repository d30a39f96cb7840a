/*
 * Parcelable wrapper for one coin count, written and read as a single int.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's platform coins.
 */
public class UserCoinInfo implements Parcelable {

    public int coin;

    public UserCoinInfo() {
    }

    /**
     * Package-private, so only code in this package, such as the creator, builds an instance from
     * a Parcel.
     */
    UserCoinInfo(Parcel p) {
        this.coin = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.coin);
    }

    public static final Creator CREATOR = new UserCoinInfoCreator();
}
