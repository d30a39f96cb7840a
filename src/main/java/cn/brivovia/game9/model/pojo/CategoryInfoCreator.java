/*
 * Parcelable creator that hands reading to CategoryInfo's Parcel constructor, so that constructor
 * fixes the field order; newArray allocates a typed array.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryInfoCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel source) {
		return readCategoryInfo(source);
	}

	public Object[] newArray(int size) {
		return newCategoryInfoArray(size);
	}

	public CategoryInfo readCategoryInfo(Parcel in) {
		return new CategoryInfo(in);
	}

	public CategoryInfo[] newCategoryInfoArray(int size) {
		return new CategoryInfo[size];
	}
}
