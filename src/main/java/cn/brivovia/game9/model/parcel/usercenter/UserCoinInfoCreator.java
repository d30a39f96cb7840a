/*
 * Rebuilds UserCoinInfo objects for the Parcelable framework: createFromParcel forwards to the
 * typed createInfo, which hands the parcel to the UserCoinInfo constructor, and newArray returns
 * typed arrays whose slots start null.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 平台币的创建器
 */
final class UserCoinInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createInfoArray(size);
	}

	public UserCoinInfo createInfo(Parcel in) {
		return new UserCoinInfo(in);
	}

	public UserCoinInfo[] createInfoArray(int size) {
		return new UserCoinInfo[size];
	}
}
