/*
 * The raw Parcelable.Creator behind FragmentArgs.CREATOR; its untyped Creator methods delegate to
 * typed helpers.
 */
package cn.brivovia.game9.biz.account.common;

import android.os.Parcel;
import android.os.Parcelable;

final class FragmentArgsCreator implements Parcelable.Creator {
    FragmentArgsCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.create(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.createArray(size);

    }

    public FragmentArgs create(Parcel parcel) {
        return new FragmentArgs(parcel);
    }

    public FragmentArgs[] createArray(int size) {
        // The new array holds only nulls until it is filled.
        return new FragmentArgs[size];
    }
}
