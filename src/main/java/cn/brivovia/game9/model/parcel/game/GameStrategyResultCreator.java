/*
 * Builds GameStrategyResult objects and arrays from a Parcel, with the untyped Parcelable.Creator
 * methods passing straight through to the typed createResult and newResultArray helpers.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

final class GameStrategyResultCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel in) {
		return createResult(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newResultArray(size);
	}

	public GameStrategyResult createResult(Parcel in) {
		return new GameStrategyResult(in);
	}

	public GameStrategyResult[] newResultArray(int size) {
		return new GameStrategyResult[size];
	}

}
