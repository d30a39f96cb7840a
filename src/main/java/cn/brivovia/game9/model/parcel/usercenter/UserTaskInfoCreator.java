/*
 * Acts as the Parcelable creator for UserTaskInfo: createFromParcel and newArray forward to
 * createInfo and createInfoArray, which build from the parcel or allocate a null-filled array.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户任务信息创建器
 */
final class UserTaskInfoCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createInfoArray(size);
	}

	public UserTaskInfo createInfo(Parcel in) {
		return new UserTaskInfo(in);
	}

	public UserTaskInfo[] createInfoArray(int size) {
		return new UserTaskInfo[size];
	}
}
