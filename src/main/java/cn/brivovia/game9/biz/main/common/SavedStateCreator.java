/*
 * Parcelable creator wired in as ViewPanelSavedState's CREATOR; createFromParcel builds a saved
 * state from a parcel, and newArray allocates a typed array of the requested size.
 */
package cn.brivovia.game9.biz.main.common;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    SavedStateCreator() {
    }
    public Object createFromParcel(Parcel in) {
        return this.newSavedState(in);
    }

    public Object[] newArray(int size) {
        return this.newSavedStateArray(size);
    }


    public ViewPanelSavedState newSavedState(Parcel in) {
        return new ViewPanelSavedState(in);
    }

    public ViewPanelSavedState[] newSavedStateArray(int size) {
        return new ViewPanelSavedState[size];
    }
}
