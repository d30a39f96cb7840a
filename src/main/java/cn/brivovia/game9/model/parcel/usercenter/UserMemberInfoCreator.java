/*
 * Acts as the Parcelable creator for UserMemberInfo: createFromParcel delegates to createInfo,
 * which passes the parcel to the UserMemberInfo constructor, and newArray delegates to
 * createInfoArray for a null-filled array.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户member信息的创建器
 */
final class UserMemberInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createInfoArray(size);
	}

	public UserMemberInfo createInfo(Parcel in) {
		return new UserMemberInfo(in);
	}

	public UserMemberInfo[] createInfoArray(int size) {
		return new UserMemberInfo[size];
	}
}
