/*
 * Creates FollowResult objects from a Parcel and hands all field reading to FollowResult's
 * constructor that takes a Parcel; newArray returns a typed array.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class FollowResultCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readFollowResult(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newFollowResultArray(size);
    }

    public FollowResult readFollowResult(Parcel input) {
        return new FollowResult(input);
    }

    /**
     * Every slot of the returned array starts as null.
     */
    public FollowResult[] newFollowResultArray(int size) {
        return new FollowResult[size];
    }
}
