/*
 * Acts as the Parcelable creator for UserPrivilegeInfo: the raw interface methods forward to typed
 * helpers, one building an instance from the parcel and one allocating a UserPrivilegeInfo array
 * of nulls.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

final class UserPrivilegeInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createInfoArray(size);
	}

	public UserPrivilegeInfo createInfo(Parcel in) {
		return new UserPrivilegeInfo(in);
	}

	public UserPrivilegeInfo[] createInfoArray(int size) {
		return new UserPrivilegeInfo[size];
	}
}
