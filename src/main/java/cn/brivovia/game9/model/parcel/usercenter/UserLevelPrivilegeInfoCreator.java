/*
 * Acts as the Parcelable creator for UserLevelPrivilegeInfo: because it implements the raw
 * Parcelable.Creator, the Object-typed overrides delegate to typed helpers that call the Parcel
 * constructor or allocate a null-filled array.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游民等级特权的创建器
 */
final class UserLevelPrivilegeInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createInfoArray(size);
	}

	public UserLevelPrivilegeInfo createInfo(Parcel in) {
		return new UserLevelPrivilegeInfo(in);
	}

	public UserLevelPrivilegeInfo[] createInfoArray(int size) {
		return new UserLevelPrivilegeInfo[size];
	}
}
