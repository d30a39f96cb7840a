/*
 * Acts as the Parcelable creator for UserLevelInfo: the raw createFromParcel and newArray
 * overrides delegate to typed helpers that call the UserLevelInfo Parcel constructor or allocate a
 * null-filled array.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游民等级的创建器
 */
final class UserLevelInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createInfoArray(size);
	}

	public UserLevelInfo createInfo(Parcel in) {
		return new UserLevelInfo(in);
	}

	public UserLevelInfo[] createInfoArray(int size) {
		return new UserLevelInfo[size];
	}
}
