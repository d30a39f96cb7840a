package cn.brivovia.game9.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state code and message of a server reply, handed to listeners in a Bundle.
 */
public class ResultState implements Parcelable {

    public int code;

    public String msg;

    public static final Parcelable.Creator CREATOR = new ResultStateCreator();

    public ResultState() {
    }

    ResultState(Parcel in) {
        code = in.readInt();
        msg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(msg);
    }
}
