/*
 * Rebuilds RecommendData from a Parcel through its package-private Parcel constructor and
 * allocates typed RecommendData arrays. The two interface methods only forward to the named
 * helpers.
 */
package cn.brivovia.game9.model.parcel.recommend;

import android.os.Parcel;
import android.os.Parcelable;

final class RecommendDataCreator implements Parcelable.Creator {
	@Override
	public RecommendData createFromParcel(Parcel in) {
		return createRecommendData(in);
	}
	
	@Override
	public RecommendData[] newArray(int n) {
		return createRecommendDataArray(n);
	}

	public RecommendData createRecommendData(Parcel in) {
        return new RecommendData(in);
	}

	public RecommendData[] createRecommendDataArray(int n) {
        return new RecommendData[n];
	}
}
