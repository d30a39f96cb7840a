/*
 * Rebuilds CommentParameter objects through their package-private Parcel constructor and supplies
 * typed arrays; it is exposed as CommentParameter.CREATOR.
 */
package cn.brivovia.game9.biz.comment;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentParameterCreator implements Parcelable.Creator {

	@Override
	public CommentParameter createFromParcel(Parcel source) {
		return new CommentParameter(source);
	}

	@Override
	public CommentParameter[] newArray(int size) {
		return new CommentParameter[size];
	}
}
