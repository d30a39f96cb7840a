/*
 * Creates NotifyCommand objects from a Parcel by passing it to NotifyCommand's constructor that
 * takes a Parcel, which does all the field reading; newArray returns a typed array whose slots are
 * null.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class NotifyCommandCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readNotifyCommand(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newNotifyCommandArray(size);
    }

    public NotifyCommand readNotifyCommand(Parcel input) {
        return new NotifyCommand(input);
    }

    public NotifyCommand[] newNotifyCommandArray(int size) {
        return new NotifyCommand[size];
    }
}
