/*
 * Acts as the Parcelable creator for UserUPointInfo: the raw createFromParcel and newArray
 * overrides forward to typed helpers that call the UserUPointInfo Parcel constructor or allocate a
 * null-filled array.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 平台点的创建器
 */
final class UserUPointInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createInfoArray(size);
	}

	public UserUPointInfo createInfo(Parcel in) {
		return new UserUPointInfo(in);
	}

	public UserUPointInfo[] createInfoArray(int size) {
		return new UserUPointInfo[size];
	}
}
