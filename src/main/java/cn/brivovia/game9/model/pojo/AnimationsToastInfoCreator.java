/*
 * Turns a Parcel back into an AnimationsToastInfo, and newArray hands out an empty typed array of
 * the requested length.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class AnimationsToastInfoCreator implements Parcelable.Creator {
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Object createFromParcel(Parcel source) {
		return readAnimationsToastInfo(source);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Object[] newArray(int size) {
		return newAnimationsToastInfoArray(size);
	}

	/**
	 * Reads the title and content strings first, then duration, icon drawable id and layout id as
	 * ints. The parcel must have been written in this same order, or each value lands in the wrong
	 * field.
	 */
	public AnimationsToastInfo readAnimationsToastInfo(Parcel in) {
		AnimationsToastInfo animationsToastInfo = new AnimationsToastInfo();
		animationsToastInfo.title = in.readString();
		animationsToastInfo.content = in.readString();
		animationsToastInfo.duration = in.readInt();
		animationsToastInfo.iconDrawableId = in.readInt();
		animationsToastInfo.layoutId = in.readInt();
		return animationsToastInfo;
	}

	public AnimationsToastInfo[] newAnimationsToastInfoArray(int size) {
		return new AnimationsToastInfo[size];
	}
}
