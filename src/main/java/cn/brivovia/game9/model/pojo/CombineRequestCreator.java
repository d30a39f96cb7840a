/*
 * Parcelable creator for CombineRequest. createFromParcel goes through readCombineRequest to
 * CombineRequest's Parcel constructor, so the read order is defined in that constructor.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class CombineRequestCreator implements Parcelable.Creator {
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Object createFromParcel(Parcel source) {
		return readCombineRequest(source);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Object[] newArray(int size) {
		return newCombineRequestArray(size);
	}

	public CombineRequest readCombineRequest(Parcel in) {
		return new CombineRequest(in);
	}

	/**
	 * Returns a CombineRequest array of the requested length with every slot null.
	 */
	public CombineRequest[] newCombineRequestArray(int size) {
		return new CombineRequest[size];
	}
}
