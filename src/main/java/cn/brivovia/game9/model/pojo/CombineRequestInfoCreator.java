/*
 * Parcelable creator for CombineRequestInfo. Reading goes through readCombineRequestInfo to the
 * class's own Parcel constructor, and newArray allocates typed arrays.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class CombineRequestInfoCreator implements Parcelable.Creator {
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Object createFromParcel(Parcel source) {
		return readCombineRequestInfo(source);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Object[] newArray(int size) {
		return newCombineRequestInfoArray(size);
	}

	public CombineRequestInfo readCombineRequestInfo(Parcel in) {
		return new CombineRequestInfo(in);
	}

	/**
	 * Slots in the returned array are null; the framework fills them one by one.
	 */
	public CombineRequestInfo[] newCombineRequestInfoArray(int size) {
		return new CombineRequestInfo[size];
	}
}
