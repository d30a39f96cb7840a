/*
 * Parcelable creator for RankInfo that delegates reading to RankInfo's Parcel constructor and
 * allocates typed arrays.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class RankInfoCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel source) {
		return readRankInfo(source);
	}

	public Object[] newArray(int size) {
		return newRankInfoArray(size);
	}

	public RankInfo readRankInfo(Parcel in) {
		return new RankInfo(in);
	}

	public RankInfo[] newRankInfoArray(int size) {
		return new RankInfo[size];
	}
}
