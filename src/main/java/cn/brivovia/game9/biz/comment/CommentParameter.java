/*
 * Carries a comment's game id, version and stat info across a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order: gameId, gameVersion, then statInfo.
 */
package cn.brivovia.game9.biz.comment;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.biz.stat.StatInfo;

public class CommentParameter implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CommentParameterCreator();
	public String gameId;

	public String gameVersion;

	public StatInfo statInfo;

	public CommentParameter() {
	}

	/**
	 * Parcelable
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameId);
		dest.writeString(gameVersion);
		// A null statInfo is written as a null marker and read back as null.
		dest.writeParcelable(statInfo, flags);
	}

	CommentParameter(Parcel in) {
		gameId = in.readString();
		gameVersion = in.readString();
		// StatInfo's class loader lets readParcelable find the StatInfo class when unparcelling.
		this.statInfo = (StatInfo) in.readParcelable(StatInfo.class.getClassLoader());
	}
}
