/*
 * Backs RecommendKeywordInfo.CREATOR. createFromParcel forwards to the package-private Parcel
 * constructor, and newArray returns a RecommendKeywordInfo array of the requested size; both go
 * through the public helper methods.
 */
package cn.brivovia.game9.model.parcel.recommend;

import android.os.Parcel;
import android.os.Parcelable;

final class RecommendKeywordInfoCreator implements Parcelable.Creator {
	@Override
	public RecommendKeywordInfo createFromParcel(Parcel in) {
		return createRecommendKeywordInfo(in);
	}

	@Override
	public RecommendKeywordInfo[] newArray(int n) {
		return createRecommendKeywordInfoArray(n);
	}

	public RecommendKeywordInfo createRecommendKeywordInfo(Parcel in) {
        return new RecommendKeywordInfo(in);
	}

	public RecommendKeywordInfo[] createRecommendKeywordInfoArray(int n) {
        return new RecommendKeywordInfo[n];
	}
}
