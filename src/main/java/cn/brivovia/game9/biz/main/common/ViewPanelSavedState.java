/*
 * View state that also carries a panel's measured width and height, so ViewPanel can reuse that
 * size after a restore.
 */
package cn.brivovia.game9.biz.main.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class ViewPanelSavedState extends View.BaseSavedState {

    public int width;

    public int height;

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    ViewPanelSavedState(Parcelable superState) {
        super(superState);
    }

    public ViewPanelSavedState(Parcel source) {
        // Read order must match writeToParcel: superclass state first, then width, then height.
        super(source);
        this.width = source.readInt();
        this.height = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.width);
        out.writeInt(this.height);
    }

}
