/*
 * Parcelable argument bundle of three ints and a string, written and read through Android's Parcel
 * by way of CREATOR.
 */
package cn.brivovia.game9.biz.account.common;

import android.os.Parcel;
import android.os.Parcelable;

public class FragmentArgs implements Parcelable {
    public static final Parcelable.Creator CREATOR = new FragmentArgsCreator();
    public int arg1;
    public int arg2;
    public int arg3;
    public String data;

    public FragmentArgs() {
        // Unset ints default to -1 and the string to empty.
        this.arg1 = -1;
        this.arg2 = -1;
        this.arg3 = -1;
        this.data = "";
    }

    FragmentArgs(Parcel parcel) {
        this.arg1 = -1;
        this.arg2 = -1;
        this.arg3 = -1;
        this.data = "";
        // The reads must keep the order used by writeToParcel (arg1, arg2, arg3, data), or the
        // values land in the wrong fields.
        this.arg1 = parcel.readInt();
        this.arg2 = parcel.readInt();
        this.arg3 = parcel.readInt();
        this.data = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If a field is added, it needs a matching read in the Parcel constructor at the same
        // position.
        dest.writeInt(this.arg1);
        dest.writeInt(this.arg2);
        dest.writeInt(this.arg3);
        dest.writeString(this.data);
    }
}
